package com.veldazo.present.color;

import com.veldazo.core.Context;

/**
 * Stand-in for the emulator's color module (service "IColorService"), which the server
 * delivers in EVCore.jaw. It is required at load, and nothing calls it:
 * its body is empty.
 */
public class ColorService {

    public ColorService(Context context) {
    }
}
