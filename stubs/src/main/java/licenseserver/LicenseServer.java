/*
 * Stand-in for the vendor's licence server, which does not exist here. It always refuses: no
 * key, setting or date passes it.
 */
package licenseserver;

/**
 * The feature argument is ignored.
 */
public class LicenseServer {

    /** Asks for a licence of the feature; always refused. */
    public static boolean checkOut(String feature) {
        return false;
    }
}
