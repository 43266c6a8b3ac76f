package com.telvizo.cgh;

public class Agilent_CytoGenomics {

    /** CytoGenomics.main
     * 
     * Starts the CytoGenomics application.
     * 
     * @param args
     */
    public static void main(final String[] args) {
        // Any exception escaping application startup is printed to standard error and not
        // rethrown.
        try {
            CGHAnalyticsApp.main(args);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
