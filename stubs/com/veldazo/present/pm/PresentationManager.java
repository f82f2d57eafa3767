package com.veldazo.present.pm;

import com.veldazo.core.Context;

/**
 * Stand-in for the emulator's layout module (service "PresentationManager"), which the server
 * delivers in EVCore.jaw. It is required at load, and nothing calls it:
 * its body is empty.
 */
public class PresentationManager {

    public PresentationManager(Context context) {
    }
}
