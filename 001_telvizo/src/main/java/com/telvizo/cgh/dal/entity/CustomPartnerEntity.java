/*
 * Holds the custom partner's settings as a Jackson bean, checks them before they are saved and
 * turns the chosen sign-in into Properties for an upload. validateSaving empties and refills
 * errorString, so getErrorString reflects only the latest call. @JsonIgnore keeps that text and
 * getUserConfig out of the JSON. The two destinations and the two sign-in methods are independent
 * booleans, so validateSaving and getUserConfig decide which combinations count and which flag
 * wins.
 */
package com.telvizo.cgh.dal.entity;

import java.io.File;
import java.util.Properties;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The settings of the custom partner, kept as JSON (Jackson) in the workspace: where signed-off
 * report zips go (a local folder or the partner's server), how to sign in to the partner (API token
 * or user credentials) and the partner's server parameters (vendorConfig: base_url,
 * upload_endpoint, upload_content_type, auth_type, ...).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomPartnerEntity {

	/** The vendor configuration keys a partner upload cannot do without. */
	public static final String[] REQUIRED_VENDOR_KEYS = { "base_url", "upload_endpoint", "upload_content_type", "auth_type" };

	/** Keys of getUserConfig(). */
	public static final String AUTH_METHOD = "auth_method";
	/**
	 * This and the next constant are values stored under AUTH_METHOD; the constants after them are
	 * keys that hold the credentials themselves.
	 */
	public static final String AUTH_METHOD_API_TOKEN = "api_token";
	public static final String AUTH_METHOD_USER_CREDENTIALS = "user_credentials";
	public static final String API_TOKEN = "api_token_value";
	public static final String USER_NAME = "user_name";
	public static final String USER_PASSWORD = "user_password";

	private String customPartnerName;
	private boolean toSaveLocally;
	private String storagePath;
	private boolean toUploadToPartner;
	private String siteURL;
	private boolean useAPITokenAuth;
	private String apiTokenString;
	private boolean useUserCredAuth;
	private String userNameString;
	private String userPasswdString;
	/**
	 * Starts empty, and setVendorConfig replaces a null with an empty Properties, so the setter
	 * never stores null; an empty configuration fails validateSaving when uploading is on.
	 */
	private Properties vendorConfig = new Properties();

	/**
	 * Buffer of validateSaving's messages, one per line; it is final and reused, so each
	 * validation clears it rather than replacing it.
	 */
	@JsonIgnore
	private final StringBuilder errorString = new StringBuilder();

	public String getCustomPartnerName() {
		return customPartnerName;
	}

	public void setCustomPartnerName(String customPartnerName) {
		this.customPartnerName = customPartnerName;
	}

	public boolean isToSaveLocally() {
		return toSaveLocally;
	}

	public void setToSaveLocally(boolean toSaveLocally) {
		this.toSaveLocally = toSaveLocally;
	}

	public String getStoragePath() {
		return storagePath;
	}

	public void setStoragePath(String storagePath) {
		this.storagePath = storagePath;
	}

	public boolean isToUploadToPartner() {
		return toUploadToPartner;
	}

	public void setToUploadToPartner(boolean toUploadToPartner) {
		this.toUploadToPartner = toUploadToPartner;
	}

	public String getSiteURL() {
		return siteURL;
	}

	public void setSiteURL(String siteURL) {
		this.siteURL = siteURL;
	}

	public boolean isUseAPITokenAuth() {
		return useAPITokenAuth;
	}

	public void setUseAPITokenAuth(boolean useAPITokenAuth) {
		this.useAPITokenAuth = useAPITokenAuth;
	}

	public String getApiTokenString() {
		return apiTokenString;
	}

	public void setApiTokenString(String apiTokenString) {
		this.apiTokenString = apiTokenString;
	}

	public boolean isUseUserCredAuth() {
		return useUserCredAuth;
	}

	public void setUseUserCredAuth(boolean useUserCredAuth) {
		this.useUserCredAuth = useUserCredAuth;
	}

	public String getUserNameString() {
		return userNameString;
	}

	public void setUserNameString(String userNameString) {
		this.userNameString = userNameString;
	}

	public String getUserPasswdString() {
		return userPasswdString;
	}

	public void setUserPasswdString(String userPasswdString) {
		this.userPasswdString = userPasswdString;
	}

	public Properties getVendorConfig() {
		return vendorConfig;
	}

	public void setVendorConfig(Properties vendorConfig) {
		// A null argument, such as a null vendorConfig in the JSON, becomes an empty Properties.
		this.vendorConfig = vendorConfig != null ? vendorConfig : new Properties();
	}

	/**
	 * The sign-in the partner's server gets: AUTH_METHOD (AUTH_METHOD_API_TOKEN or
	 * AUTH_METHOD_USER_CREDENTIALS) with API_TOKEN, or USER_NAME and USER_PASSWORD. User
	 * credentials win when both are chosen.
	 */
	@JsonIgnore
	public Properties getUserConfig() {
		// A new Properties on every call, so changing it does not change the entity; it stays
		// empty when neither sign-in flag is set.
		Properties config = new Properties();
		// Tested first, so with both flags true the token is left out: the result holds
		// auth_method=user_credentials, user_name and user_password only.
		if (useUserCredAuth) {
			config.setProperty(AUTH_METHOD, AUTH_METHOD_USER_CREDENTIALS);
			// nonNull is needed because Properties, being a Hashtable, throws NullPointerException
			// for a null value.
			config.setProperty(USER_NAME, nonNull(userNameString));
			config.setProperty(USER_PASSWORD, nonNull(userPasswdString));
		} else if (useAPITokenAuth) {
			config.setProperty(AUTH_METHOD, AUTH_METHOD_API_TOKEN);
			config.setProperty(API_TOKEN, nonNull(apiTokenString));
		}
		return config;
	}

	/**
	 * Checks the settings can be saved and used: a partner name; one destination chosen; for the
	 * local folder an existing folder; for the partner's server a vendor configuration with its
	 * required keys and a sign-in (API token, or user name and password). The reasons it fails are
	 * in getErrorString(), one a line.
	 */
	public boolean validateSaving() {
		// Clear the previous run's messages so that a pass returns true even after an earlier
		// failure.
		errorString.setLength(0);
		if (isBlank(customPartnerName)) {
			addError("The partner name is not specified.");
		}
		// Both destinations may be on; only having neither is an error.
		if (!toSaveLocally && !toUploadToPartner) {
			addError("Select whether the reports are saved to a local folder or uploaded to the partner.");
		}
		if (toSaveLocally) {
			if (isBlank(storagePath)) {
				addError("The local storage location is not specified.");
			} else if (!new File(storagePath).isDirectory() && !new File(storagePath).mkdirs()) {
				addError("The local storage location cannot be made: " + storagePath);
			}
		}
		if (toUploadToPartner) {
			// With no configuration the per-key checks are skipped, giving one message instead of
			// one per required key.
			if (vendorConfig == null || vendorConfig.isEmpty()) {
				addError("The partner authorization configuration file is not loaded.");
			} else {
				// Each missing or blank required key adds its own line; a configuration without
				// base_url and auth_type gives two messages.
				for (String key : REQUIRED_VENDOR_KEYS) {
					if (isBlank(vendorConfig.getProperty(key))) {
						addError("The partner authorization configuration has no '" + key + "' value.");
					}
				}
			}
			if (!useAPITokenAuth && !useUserCredAuth) {
				addError("Select an authentication method (API token or user credentials).");
			}
			// The token is required only when user credentials are not also chosen, which matches
			// getUserConfig ignoring the token in that case.
			if (useAPITokenAuth && !useUserCredAuth && isBlank(apiTokenString)) {
				addError("The API token is not specified.");
			}
			if (useUserCredAuth && (isBlank(userNameString) || isBlank(userPasswdString))) {
				addError("The user name and password are not specified.");
			}
		}
		// Every check runs before this test, so all problems are reported together instead of
		// stopping at the first.
		return errorString.length() == 0;
	}

	/** Why the last validateSaving() failed; empty when it passed. */
	@JsonIgnore
	public String getErrorString() {
		return errorString.toString();
	}

	/**
	 * A newline goes only between messages, so the text never starts or ends with one.
	 */
	private void addError(String message) {
		if (errorString.length() > 0) {
			errorString.append('\n');
		}
		errorString.append(message);
	}

	/**
	 * Whitespace-only text counts as missing, so "  " fails the same as null.
	 */
	private static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
