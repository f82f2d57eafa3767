package com.veldazo.present.key;

import com.veldazo.core.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Stand-in for the emulator's keyboard mapping module (service
 * "IKeyMapperService"), which the server delivers in EVCore.jaw: the keymap
 * is a Properties table, imported and exported by the page.
 */
public class KeyMapperService {

    private Properties mKeymap = new Properties();

    public KeyMapperService(Context context) {
    }

    public boolean apiImportKeymap(InputStream in) {
        Properties keymap = new Properties();
        try {
            keymap.load(in);
        } catch (IOException e) {
            return false;
        }
        mKeymap = keymap;
        return true;
    }

    public boolean apiExportKeymap(OutputStream out) {
        try {
            mKeymap.store(out, null);
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
