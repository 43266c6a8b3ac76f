/*
 * Talks to a remote sign-in service. Every call builds a fresh HTTP client, posts an OAuth 2
 * password-grant token request built from five settings keyed by integer, and closes the client
 * afterwards. getSSOToken turns the answer into an Authorization header value, while the
 * connection checks read only the status code and map it to small result codes. The no-argument
 * variants read the same five settings from the WorkSpace singleton, and one of them warns the
 * user through a dialog.
 */
package com.telvizo.cgh.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.components.CGHJOptionPane;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.hc.core5.util.Timeout;

/**
 * The connection to Alissa Interpret.
 */
public class InterpretUtil {

    private static Logger objLogger = Logger.getLogger(InterpretUtil.class.getName());

    /** The sign-in (token) service, under the Interpret address. */
    private static final String SSO_REQUEST_PART = "/auth/oauth/token";

    /**
     * An HTTP client whose requests wait at most timeoutSec seconds for an answer, through the
     * proxy of the settings.
     */
    public static CloseableHttpClient initializeHttpClient(int timeoutSec) {
        // Runs before the builder, which reads the JVM's system properties, proxy settings among
        // them, when it builds the client.
        CGHUtil.getSetProxySetting();
        return HttpClients.custom().useSystemProperties()
                .setDefaultRequestConfig(RequestConfig.custom().setResponseTimeout(Timeout.ofSeconds(timeoutSec)).build())
                .build();
    }

    /**
     * Signs in to Interpret and returns the value of the Authorization header for its services
     * ("Bearer" and the token); on failure a text that starts with '#'. The keys of params: 31879
     * the Interpret address, 31886 the client key, 31887 the client secret (sent as HTTP Basic
     * credentials), 31880 the user and 31881 the password (an OAuth 2 password grant).
     */
    public static String getSSOToken(Map<Integer, String> params) {
        // Sixty seconds bounds only the wait for a response. The try-with-resources block closes
        // the client and its connections on every path.
        try (CloseableHttpClient client = initializeHttpClient(60)) {
            return client.execute(tokenRequest(params), response -> {
                String body = EntityUtils.toString(response.getEntity());
                // Any status other than 200 comes back as '#', the code, a space and the body,
                // e.g. "#401 " followed by the server's error text.
                if (response.getCode() != 200) {
                    return "#" + response.getCode() + " " + body;
                }
                JsonNode token = new ObjectMapper().readTree(body);
                // A missing token_type falls back to "Bearer". A reply with token_type "bearer"
                // and access_token "abc" gives "bearer abc".
                return token.path("token_type").asText("Bearer") + " " + token.path("access_token").asText();
            });
        } catch (IOException | RuntimeException e) {
            // Also catches a missing address, which fails with a runtime exception in
            // tokenRequest. Callers therefore always get a string and tell failure by its first
            // character.
            return "#" + e;
        }
    }

    /**
     * Tries to sign in to Interpret with the settings (keys as for getSSOToken): 4 when it
     * accepts them, 1 when it refuses the client or the account (400, 401, 403) or the user name
     * or password is missing, 3 when a proxy asks for its own sign-in (407), 2 when the address is
     * missing, wrong (404) or cannot be reached, -1 when Interpret does not answer in time, 5 for
     * any other answer.
     */
    public static int checkInterpretConnection(Map<Integer, String> params) {
        // The blank checks come first, so a half-filled form is answered without any network call.
        if (isBlank(params.get(31879))) {
            return 2;
        }
        if (isBlank(params.get(31886)) || isBlank(params.get(31887)) || isBlank(params.get(31880))
                || isBlank(params.get(31881))) {
            return 1;
        }
        try (CloseableHttpClient client = initializeHttpClient(60)) {
            int code = client.execute(tokenRequest(params), response -> response.getCode());
            if (code == 200) {
                return 4;
            }
            // For example, 401 gives 1, 407 gives 3, 404 gives 2, and 500 or 302 gives 5.
            return code == 400 || code == 401 || code == 403 ? 1 : code == 407 ? 3 : code == 404 ? 2 : 5;
        } catch (SocketTimeoutException e) {
            return -1;
        } catch (IOException | IllegalArgumentException e) {
            objLogger.error("Cannot reach Alissa Interpret: " + e);
            return 2;
        }
    }

    /** Whether Interpret accepts the settings stored in the workspace. */
    public static boolean checkInterpretConnection() {
        // Only 4 counts as success; every other code, including the timeout code -1, gives false.
        return checkInterpretConnection(getStoredSettings()) == 4;
    }

    /**
     * Checks the settings stored in the workspace as checkInterpretConnection does and returns its
     * result. When Interpret is configured but cannot be used for another reason than the account
     * (which the login dialog asks for next), it tells the user why.
     */
    public static int checkInterpretConnectionWithMessage() {
        Map<Integer, String> settings = getStoredSettings();
        if (isBlank(settings.get(31879))) {
            // nothing configured yet: the login dialog asks for the configuration
            return 2;
        }
        // The blank-address test above is repeated so that an unconfigured workspace returns 2
        // silently, whereas a 2 from checkInterpretConnection here shows a message.
        int result = checkInterpretConnection(settings);
        String detail = null;
        if (result == 2) {
            detail = CGHMessages.getPattern(83307, new String[] { "Alissa Interpret" });
        } else if (result == 3) {
            detail = CGHMessages.getMessage(83305);
        } else if (result == 5) {
            detail = CGHMessages.getMessage(32255);
        }
        // A timeout gets its own message. Codes 1 and 4 show nothing, because the login dialog
        // deals with the account.
        if (result == -1) {
            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(31860),
                    CGHMessages.getMessage(32254), JOptionPane.WARNING_MESSAGE);
        } else if (detail != null) {
            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                    CGHMessages.getPattern(32214, new String[] { detail }), CGHMessages.getMessage(32254),
                    JOptionPane.WARNING_MESSAGE);
        }
        return result;
    }

    /** The Interpret settings of the workspace: address, client key and secret, user and password. */
    private static Map<Integer, String> getStoredSettings() {
        Map<Integer, String> params = new HashMap<Integer, String>();
        WorkSpace ws = WorkSpace.getInstance();
        // The same five keys as in the params map. Values are trimmed so stray spaces in the
        // stored text do not reach the request, and an absent value stays null.
        for (int key : new int[] { 31879, 31886, 31887, 31880, 31881 }) {
            Object value = ws.get(key);
            params.put(key, value == null ? null : value.toString().trim());
        }
        return params;
    }

    /**
     * The token request: a POST to the sign-in service under the Interpret address, the client key
     * and secret as HTTP Basic credentials, the user and password as an OAuth 2 password grant.
     */
    private static HttpPost tokenRequest(Map<Integer, String> params) {
        // Trailing slashes are cut off the address first, so an address ending in one or two
        // slashes still yields exactly one slash before auth/oauth/token.
        HttpPost post = new HttpPost(params.get(31879).replaceAll("/+$", "") + SSO_REQUEST_PART);
        String clientCredentials = params.get(31886) + ":" + params.get(31887);
        // The Basic credentials are the client key, a colon and the secret, encoded as UTF-8 and
        // then Base64.
        post.addHeader("Authorization",
                "Basic " + Base64.getEncoder().encodeToString(clientCredentials.getBytes(StandardCharsets.UTF_8)));
        post.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("grant_type", "password"),
                new BasicNameValuePair("username", params.get(31880)),
                new BasicNameValuePair("password", params.get(31881))), StandardCharsets.UTF_8));
        return post;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
