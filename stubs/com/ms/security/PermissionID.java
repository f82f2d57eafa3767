package com.ms.security;

/**
 * Stand-in for the Microsoft VM's security API (the browser host's class):
 * the permission identifiers, only the one the applet asks for.
 */
public class PermissionID {

    public static final PermissionID SYSTEM = new PermissionID("SYSTEM");

    private String name;

    private PermissionID(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
