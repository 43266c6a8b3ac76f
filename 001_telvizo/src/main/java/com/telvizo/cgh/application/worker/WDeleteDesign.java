/*
 * Keeps a private static flag behind a getter and a setter; it starts false, and every caller in
 * the program shares the last value set.
 */
package com.telvizo.cgh.application.worker;

/**
 * Deletes a design; the flag tells the navigator that one was deleted.
 */
public class WDeleteDesign {

    private static boolean designDeleted = false;

    public static boolean isDesignDeleted() {
        return designDeleted;
    }

    public static void setDesignDeleted(boolean deleted) {
        designDeleted = deleted;
    }
}
