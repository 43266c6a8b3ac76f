/*
 * Returns what the licence server's checkOut answers for the feature "CGH".
 */
package com.telvizo.cgh.util;

import licenseserver.LicenseServer;

/**
 * The program's licence check, answered by the licence server.
 */
public class CGHLicenseUtil {

    public static boolean isValidLicense() {
        return LicenseServer.checkOut("CGH");
    }
}
