package com.veldazo.jpm;

import netscape.security.PrivilegeManager;

/**
 * The ISecure of the Netscape VM: privileges are enabled through its
 * PrivilegeManager, everything else is done as by DefaultSecure.
 */
public class NSSecure extends DefaultSecure {

    // The Netscape targets needed by each request type, indexed by it
    private static final String[][] targets = {
        {},
        { "UniversalConnect", "UniversalFileAccess", "UniversalPropertyRead", "UniversalPropertyWrite",
          "UniversalSystemClipboardAccess" },       // EMULATOR
        { "UniversalPrintJobAccess" },              // PRINTING
        { "UniversalFileAccess" },                  // DEPLOY_DIR
        { "UniversalFileAccess" },                  // CAB_JAR
        { "UniversalConnect", "UniversalPropertyRead" }  // DEPLOY_GENERIC
    };

    public void requestPrivileges(int i) {
        if (i < 0 || i >= targets.length)
            return;
        for (int t = 0; t < targets[i].length; t++) {
            PrivilegeManager.enablePrivilege(targets[i][t]);
        }
    }
}
