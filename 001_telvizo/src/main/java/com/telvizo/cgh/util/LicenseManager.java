/*
 * Checks a Feature Extraction licence out of the licence server for one instrument. A static flag,
 * shared by every instance, records whether any such check-out has succeeded during the run.
 */
package com.telvizo.cgh.util;

import licenseserver.LicenseServer;

import org.apache.log4j.Logger;

/**
 * Asks the licence server for the licences of the program's features on an instrument.
 */
public class LicenseManager {

    private static final Logger objLogger = Logger.getLogger(LicenseManager.class.getName());

    /** The name of the Feature Extraction licence at the licence server. */
    public static final String FE_FEATURE = "FE";

    /** Whether a Feature Extraction licence was granted in this run. */
    private static boolean feLicensed;

    private final int instrument;

    /** @param instrument the instrument (application context) the licence is asked for */
    public LicenseManager(int instrument) {
        this.instrument = instrument;
    }

    /**
     * Asks the licence server for a Feature Extraction licence; true when it grants one. A refusal
     * leaves the program without the licence.
     */
    public boolean setLicenseToFE() {
        // The server is asked on every call, even after an earlier grant.
        boolean granted = LicenseServer.checkOut(FE_FEATURE);
        if (!granted) {
            objLogger.warn("Feature Extraction licence refused for instrument " + instrument);
        }
        synchronized (LicenseManager.class) {
            // Once set, the flag stays true, because a later refusal does not clear it. The class
            // lock pairs with the synchronized read in isFELicensed.
            feLicensed = feLicensed || granted;
        }
        return granted;
    }

    /** Whether a Feature Extraction licence was granted in this run. */
    public static synchronized boolean isFELicensed() {
        return feLicensed;
    }
}
