/*
 * Supplies a fixed table of messages and settings through the standard ListResourceBundle lookup,
 * where getContents hands back the static contents array and the bundle machinery answers
 * getString or getObject from its key/value rows. Many values are message patterns with {0}
 * placeholders for MessageFormat-style substitution; others are about-box text, version fields and
 * descriptors for two persisted file types. combineContents is a separate helper that joins two
 * such tables into one new table.
 */
package com.veldazo.enterview;

import java.util.ListResourceBundle;

/**
 * Not every value is a String: persist.config.filter maps to a String[], so it must be read with
 * getObject or getStringArray, and getString on that key throws ClassCastException.
 */
public class Resources extends ListResourceBundle {
    
    /**
     * releaseDate sits outside contents, so it cannot be looked up by key through the bundle; only
     * code in this package can reach it directly.
     */
    static String releaseDate = "February 28, 2000";

    /**
     * <p>Return the contents of this Resource bundle.</p>
     *
     * @see java.util.ListResourceBundle#getContents
     */
    public Object[][] getContents() {
        // Returns the shared static array itself, not a copy, so a caller that edits it changes
        // what every instance of this bundle sees.
        return contents;
    }

    /**
     * Builds a new outer array of larray1.length + larray2.length rows; only row references are
     * copied, so the inner key/value pairs stay shared with the inputs. A null argument fails with
     * NullPointerException on its length.
     */
    protected final Object[][] combineContents (Object[][] larray1, Object[][] larray2) {
        // Example: a 3-row table and a 2-row table give 5 rows, with larray2's first row landing
        // at index 3.
        Object combined[][] = new Object[larray1.length + larray2.length][];
        System.arraycopy(larray1, 0, combined, 0, larray1.length);
        // The second table is placed right after the first, at offset larray1.length, so row order
        // is larray1 then larray2.
        System.arraycopy(larray2, 0, combined, larray1.length, larray2.length);
        return combined;
    }

    /**
     * <p>The key/value pairs of this bundle.</p>
     *
     */
    static final Object[][] contents = {
                {"title", "Reflection for the Web"},
                {"AppletInitFailed", "Reflection initialization failed: {0}"},
                {"cfgLoading", "Loading configuration [{0}]."},
                {"cfgOpenUnknown", "Unknown problem. Unable to open configuration: {0}"},
                {"kInitializing", "Initializing..."},
                {"startMsg", "{0}: Reflection v3.0.22.154 starting"},
                {"stopMsg", "{0}: Reflection shutdown"},
                {"helptoc", "help"},
                {"vthelptoc", "vthelp"},
                {"hphelptoc", "hphelp"},
                {"ibm3270helptoc", "ibm3270help"},
                {"ibm5250helptoc", "ibm5250help"},
                {"ibm3287helptoc", "ibm3287help"},
                {"adminhelpmenu", "_admin_helpmenu"},
                {"enterviewhomeid", "http://www.vendor.example/products/rvinfo.html"},
                {"emailtechsupport", "http://support.vendor.example/"},
                {"askToResetPrefs","Reset preferences to session defaults?"},
                {"cfgSaved","Configuration settings saved."},
                {"usrPrefSaved","The user preferences allowed by your system administrator have been saved in [{0}]."},
                {"usrPrefReset","Your preferences have been reset to session defaults. To enable the changes, restart your browser."},
                {"apiTerminalDisplayServiceFailed","Display Service failure."},
                {"apiClipboardServiceFailed","Clipboard operation failure."},
                {"apiEmulatorServiceFailed","Emulator Service failure."},

                {"kTitle", "About Reflection for the Web"},
                {"kVersion", "Version 3.0.22.154"},
                {"kObfuscated", ""},
                {"kUnobfuscated", " *"},
                {"kCopyright1", "Copyright \u00A9 1998-2000 Example Software, Inc."},
                {"kCopyright2", "All Rights Reserved"},
                {"kSecCopyright1", "Portions copyright \u00A9 1995-1997 Systemics Ltd."},
                {"kSecCopyright2", "on behalf of the Cryptix Development Team"},
                {"kExport1", "This product contains 168-bit Triple DES encryption"},
                {"kExport2", "and is NOT FOR SALE OR USE IN OR FOR RE-EXPORT"},
                {"kExport3", "TO/FROM U.S. EXPORT-RESTRICTED COUNTRIES WITHOUT"},
                {"kExport4", "APPROPRIATE U.S. GOVERNMENT APPROVALS."},

                // Applet peer property
                {"aboutPeer", "com.veldazo.enterview.AboutBoxPeer"},

                {"IEVersionParms","3,0,22,154"},
                {"NSVersionParms","3,0,22,154"},
                {"version", "3.0"},
                {"buildType", "2"},
                {"featureSet", "2"},
                {"build", "154"},
                {"fullVersion", "3.0.22.154"},
                {"type", "22"},
                
                {"TLEDate", "08/31/2000"},
                {"TLEMessage", "This software is a time-limited evaluation copy. Your license " +
                               "to use the software terminates after 60 days from first use. After " +
                               "60 days, please contact Example Software or your authorized Example Software reseller to " +
                               "obtain the full-use version of the software." },
                {"TLEExpired", "This time-limited evaluation version of the software expired on " +
                               "August 31, 2000. Please contact Example Software or your authorized Example Software reseller " +
                               "to obtain the full-use version of the software." },
                               
                // Persistence Service descriptors
                {"persist.config.type","configuration"},
                {"persist.config.description","EnterView Configuration 1.0"},
                {"persist.config.iconImage","blah.blah.blah"},
                {"persist.config.fileExtension",".EVCfg"},

                {"persist.config.filter", new String[] {
                    "com.veldazo.core.Context",
                    "com.veldazo.core.service.IPersistenceService",
                    "com.veldazo.core.service.IPersistable" }},

                {"persist.userPrefs.type","preferences"},
                {"persist.userPrefs.description","EnterView User Preferences 1.0"},
                {"persist.userPrefs.fileExtension",".EVPrefs"},
                {"persist.userPrefs.parentType","EnterView Configuration 1.0"},
    };
}
