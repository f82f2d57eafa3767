package com.veldazo.present.tdsb;

import com.veldazo.core.Context;

/**
 * Stand-in for the emulator's terminal display buffer module (service "ITDSBService"), which the server
 * delivers in EVCore.jaw. It is required at load, and nothing calls it:
 * its body is empty.
 */
public class TDSBService {

    public TDSBService(Context context) {
    }
}
