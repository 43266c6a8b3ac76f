/*
 * Stand-in for the connection test result of the custom partners' upload library (a vendor
 * library that cannot be had): whether the partner's server could be reached with the settings,
 * and if not, why.
 */
package com.uploader.third_party_tertiary.service;

/**
 * Immutable; UploadService.testConnection sets all three fields at construction and the getters
 * just return them.
 */
public class ConnectionTestResult {

    private final boolean success;
    private final int responseCode;
    private final String errorMessage;

    public ConnectionTestResult(boolean success, int responseCode, String errorMessage) {
        this.success = success;
        this.responseCode = responseCode;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    /** The HTTP status of the test request; -1 when no answer came. */
    public int getResponseCode() {
        return responseCode;
    }

    /** Why the test failed; empty after a success. */
    public String getErrorMessage() {
        return errorMessage;
    }
}
