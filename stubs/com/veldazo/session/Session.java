package com.veldazo.session;

import com.veldazo.core.Context;

/**
 * Stand-in for the emulator's session module (service "ISession"), which the server
 * delivers in EVCore.jaw. It is required at load, and nothing calls it:
 * its body is empty.
 */
public class Session {

    public Session(Context context) {
    }
}
