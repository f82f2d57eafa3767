package com.ms.security;

/**
 * Stand-in for the Microsoft VM's security API (the browser host's class).
 * Outside that VM there is no policy to assert against: every permission
 * is already held.
 */
public class PolicyEngine {

    public static void assertPermission(PermissionID id) {
    }
}
