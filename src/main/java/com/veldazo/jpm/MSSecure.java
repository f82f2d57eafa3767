package com.veldazo.jpm;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

/**
 * The ISecure of the Microsoft VM: privileges are asserted through its
 * PolicyEngine, everything else is done as by DefaultSecure.
 */
public class MSSecure extends DefaultSecure {

    public void requestPrivileges(int i) {
        PolicyEngine.assertPermission(PermissionID.SYSTEM);
    }
}
