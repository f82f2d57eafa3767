package netscape.security;

/**
 * Stand-in for the Netscape VM's security API (the browser host's class).
 * Outside that VM there is no privilege to enable: every target is
 * already granted.
 */
public class PrivilegeManager {

    public static void enablePrivilege(String target) {
    }
}
