package com.telvizo.cgh.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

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

    /** The sign-in (token) service, under the Interpret address. */
    private static final String SSO_REQUEST_PART = "/auth/oauth/token";

    /**
     * An HTTP client whose requests wait at most timeoutSec seconds for an answer, through the
     * proxy of the settings.
     */
    public static CloseableHttpClient initializeHttpClient(int timeoutSec) {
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
        try (CloseableHttpClient client = initializeHttpClient(60)) {
            HttpPost post = new HttpPost(params.get(31879).replaceAll("/+$", "") + SSO_REQUEST_PART);
            String clientCredentials = params.get(31886) + ":" + params.get(31887);
            post.addHeader("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(clientCredentials.getBytes(StandardCharsets.UTF_8)));
            post.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("grant_type", "password"),
                    new BasicNameValuePair("username", params.get(31880)),
                    new BasicNameValuePair("password", params.get(31881))), StandardCharsets.UTF_8));
            return client.execute(post, response -> {
                String body = EntityUtils.toString(response.getEntity());
                if (response.getCode() != 200) {
                    return "#" + response.getCode() + " " + body;
                }
                JsonNode token = new ObjectMapper().readTree(body);
                return token.path("token_type").asText("Bearer") + " " + token.path("access_token").asText();
            });
        } catch (IOException | RuntimeException e) {
            return "#" + e;
        }
    }
}
