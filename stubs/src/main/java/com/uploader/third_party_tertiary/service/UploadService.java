/*
 * Stand-in for the upload service of the custom partners' upload library (a vendor library that
 * cannot be had). It makes the HTTP calls that the partner's settings file (the vendor config)
 * describes, with the user's API token or user name and password:
 *   base_url             the partner's address, e.g. https://partner.example/api
 *   upload_endpoint      the path of the upload under base_url, e.g. /reports
 *   upload_content_type  the content type of the upload; multipart/form-data sends the archive as
 *                        the part upload_field_name (default "file"), any other type sends it as
 *                        the whole body
 *   auth_type            how the partner signs requests in: bearer (the API token as
 *                        "Authorization: Bearer <token>"), api_key (the API token in the header
 *                        token_header, default X-API-Key) or basic (user name and password as HTTP
 *                        Basic); none sends no credentials
 * Optional keys: test_endpoint (the path the connection test reads with GET; the upload endpoint
 * by default), upload_file_name (the archive's file name in a multipart upload, default
 * Reports.zip), token_header, timeout_seconds (default 300). The user config holds the user's
 * choice: auth_method (api_token or user_credentials), api_token_value, or user_name and
 * user_password.
 * Requests go through the proxy set in the JVM's system properties.
 */
package com.uploader.third_party_tertiary.service;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.ByteArrayEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.util.Timeout;

/**
 * testConnection and uploadFile each build the URL from base_url and a path and go through send,
 * which first resets responseCode to -1 and response to empty, then adds the credentials auth_type
 * asks for and opens a new client for the one request, with timeout_seconds as both
 * connection-request and response timeout. responseCode and response therefore describe only the
 * latest request, and a request that gets no answer leaves -1 there. On such an IOException,
 * uploadFile stores failureText in response before rethrowing, while testConnection returns it in
 * the result. answerText cuts the body to 300 characters, but 401, 403 and 404 get fixed messages
 * instead.
 */
public class UploadService {

    /** The vendor config keys that must have a value. */
    public static final String[] ESSENTIAL_KEYS = { "base_url", "upload_endpoint", "upload_content_type", "auth_type" };

    /** The user config keys. */
    public static final String AUTH_MODE = "auth_method";
    public static final String API_TOKEN = "api_token_value";
    public static final String USER_NAME = "user_name";
    public static final String PASSWORD = "user_password";

    /** The values of auth_method. */
    public static final String MODE_API_TOKEN = "api_token";
    public static final String MODE_USER_CREDENTIALS = "user_credentials";

    private final Map<?, ?> userConfig;
    private final Properties vendorConfig;

    private int responseCode = -1;
    private String response = "";

    /**
     * Checks that the vendor config has every essential key and that the user's credentials suit
     * its auth_type; IllegalArgumentException with the reason otherwise.
     */
    public UploadService(Map<?, ?> userConfig, Properties vendorConfig) {
        if (vendorConfig == null) {
            throw new IllegalArgumentException("No partner configuration is loaded.");
        }
        for (String key : ESSENTIAL_KEYS) {
            if (vendorConfig.getProperty(key, "").trim().isEmpty()) {
                throw new IllegalArgumentException("The partner configuration has no value for " + key + ".");
            }
        }
        this.userConfig = userConfig;
        this.vendorConfig = vendorConfig;
        checkCredentials();
    }

    /**
     * Reads the test endpoint with the credentials. A 2xx answer is a success, and so is 405
     * from the upload endpoint itself (it exists but takes uploads only).
     */
    public ConnectionTestResult testConnection() {
        String testEndpoint = setting("test_endpoint", "");
        String url = url(testEndpoint.isEmpty() ? setting("upload_endpoint", "") : testEndpoint);
        try {
            send(new HttpGet(url));
        } catch (IOException e) {
            return new ConnectionTestResult(false, -1, failureText(url, e));
        }
        boolean success = responseCode / 100 == 2 || (responseCode == 405 && testEndpoint.isEmpty());
        return new ConnectionTestResult(success, responseCode, success ? "" : answerText(url));
    }

    /**
     * Posts the archive to the upload endpoint, as the body or as a multipart part as
     * upload_content_type says. The answer is kept for getResponseCode and getResponse;
     * IOException when no answer came.
     */
    public void uploadFile(byte[] archive) throws IOException {
        String url = url(setting("upload_endpoint", ""));
        HttpPost post = new HttpPost(url);
        post.setEntity(uploadEntity(archive));
        try {
            send(post);
        } catch (IOException e) {
            response = failureText(url, e);
            throw e;
        }
    }

    /** The HTTP status of the last request; -1 when it got no answer. */
    public int getResponseCode() {
        return responseCode;
    }

    /** The body of the last answer, or why there was none. */
    public String getResponse() {
        return response;
    }

    private HttpEntity uploadEntity(byte[] archive) {
        String contentType = setting("upload_content_type", "");
        if (contentType.toLowerCase().startsWith("multipart/form-data")) {
            return MultipartEntityBuilder.create()
                    .addBinaryBody(setting("upload_field_name", "file"), archive, ContentType.create("application/zip"),
                            setting("upload_file_name", "Reports.zip"))
                    .build();
        }
        return new ByteArrayEntity(archive, ContentType.parse(contentType));
    }

    /** Sends the request with the credentials and keeps the answer's status and body. */
    private void send(HttpUriRequestBase request) throws IOException {
        responseCode = -1;
        response = "";
        addCredentials(request);
        Timeout timeout = Timeout.ofSeconds(timeoutSeconds());
        try (CloseableHttpClient client = HttpClients.custom().useSystemProperties()
                .setDefaultRequestConfig(RequestConfig.custom().setConnectionRequestTimeout(timeout)
                        .setResponseTimeout(timeout).build())
                .build()) {
            client.execute(request, answer -> {
                responseCode = answer.getCode();
                response = answer.getEntity() == null ? "" : EntityUtils.toString(answer.getEntity());
                return null;
            });
        }
    }

    private void addCredentials(HttpUriRequestBase request) {
        String authType = setting("auth_type", "").toLowerCase();
        if (authType.equals("bearer")) {
            request.addHeader("Authorization", "Bearer " + user(API_TOKEN));
        } else if (authType.equals("api_key")) {
            request.addHeader(setting("token_header", "X-API-Key"), user(API_TOKEN));
        } else if (authType.equals("basic")) {
            String pair = user(USER_NAME) + ":" + user(PASSWORD);
            request.addHeader("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
        }
    }

    /** Whether the user's credentials suit auth_type; IllegalArgumentException with the reason if not. */
    private void checkCredentials() {
        String authType = setting("auth_type", "").toLowerCase();
        boolean token = authType.equals("bearer") || authType.equals("api_key");
        if (!token && !authType.equals("basic") && !authType.equals("none")) {
            throw new IllegalArgumentException("The partner configuration's auth_type " + authType
                    + " is not one of bearer, api_key, basic or none.");
        }
        if (token && (!MODE_API_TOKEN.equals(user(AUTH_MODE)) || user(API_TOKEN).isEmpty())) {
            throw new IllegalArgumentException("The partner takes an API token (auth_type " + authType + "); give the token.");
        }
        if (authType.equals("basic") && (!MODE_USER_CREDENTIALS.equals(user(AUTH_MODE)) || user(USER_NAME).isEmpty())) {
            throw new IllegalArgumentException("The partner takes a user name and password (auth_type basic); give them.");
        }
    }

    /** timeout_seconds, or 300 when it is not a positive number. */
    private long timeoutSeconds() {
        try {
            long seconds = Long.parseLong(setting("timeout_seconds", "300"));
            return seconds > 0 ? seconds : 300;
        } catch (NumberFormatException e) {
            return 300;
        }
    }

    private String user(String key) {
        Object value = userConfig == null ? null : userConfig.get(key);
        return value == null ? "" : value.toString().trim();
    }

    private String setting(String key, String defaultValue) {
        String value = vendorConfig.getProperty(key);
        return value == null || value.trim().isEmpty() ? defaultValue : value.trim();
    }

    /** base_url and the path, with one slash between them. */
    private String url(String path) {
        String base = setting("base_url", "").replaceAll("/+$", "");
        return path.isEmpty() ? base : base + "/" + path.replaceAll("^/+", "");
    }

    private String answerText(String url) {
        String body = response.length() > 300 ? response.substring(0, 300) + "..." : response;
        if (responseCode == 401 || responseCode == 403) {
            return "The partner refused the credentials (HTTP " + responseCode + ").";
        }
        if (responseCode == 404) {
            return "The address " + url + " was not found (HTTP 404).";
        }
        return "The partner answered HTTP " + responseCode + (body.isBlank() ? "." : ": " + body);
    }

    private static String failureText(String url, IOException e) {
        if (e instanceof SocketTimeoutException) {
            return "The partner at " + url + " did not answer in time.";
        }
        return "Cannot reach " + url + ": " + e.getMessage();
    }
}
