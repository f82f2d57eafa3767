/*
 * Registration table for one emulator applet, served through ListResourceBundle: getContents
 * returns the static contents array, whose rows give the applet's name, primary class, default
 * emulation, model, transports and descriptive strings.
 */
package com.veldazo.enterview;

import java.util.ListResourceBundle;

public class reg$hpapplet extends ListResourceBundle {
    public
    Object[][] getContents() {
        return contents;
    }
    /**
     * IsEmulatorApplet holds a Boolean object, not a string, so it must be read with getObject.
     * DefaultTransport packs two names into one comma-separated string, and Version also uses
     * commas as separators.
     */
    static final Object[][] contents = {
                                                   {"Name", "hpapplet"},
                                                   {"Version", "3,0,22,154"},
                                                   {"Signature", "HPApplet v3.0"},
                                                   {"PrimaryModule", "com.veldazo.enterview.HPApplet"},
                                                   {"IsEmulatorApplet", new Boolean("true")},
                                                   {"DistributionUnit", "EnterViewHP"},
                                                   {"DefaultEmulation", "hp"},
                                                   {"DefaultModel", "70092"},
                                                   {"DefaultTransport", "nsvt,telnet"},
                                                   {"UserString", "HP"},
                                                   {"LongDescription", "Host emulation to connect clients to HP mainframes"},
                                               };

}
