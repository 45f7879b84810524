/*
 * Keeps the token server address and client credentials in static fields and builds the token
 * request URL from them. The setters need to run before getTokenUrl, and any value still unset
 * becomes an empty string.
 */
package com.minofen.check.config;

import android.net.Uri;

/**
 * Token server address and client credentials of the liveness check, set by CheckStarter.
 */
public class ServerUrls {
    private static final String TOKEN_PATH = "oauth/token";

    private static String serverUrl;
    private static String clientId;
    private static String clientSecret;

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static void setClientId(String id) {
        clientId = id;
    }

    public static void setClientSecret(String secret) {
        clientSecret = secret;
    }

    /** The client-credentials token request of the server. */
    public static String getTokenUrl() {
        // The base always ends with a slash, so "a/b" and "a/b/" both give "a/b/oauth/token". The
        // query values are then encoded by Uri.Builder.
        String base = serverUrl == null ? "" : serverUrl;
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        return Uri.parse(base + TOKEN_PATH).buildUpon()
                .appendQueryParameter("grant_type", "client_credentials")
                .appendQueryParameter("client_id", clientId == null ? "" : clientId)
                .appendQueryParameter("client_secret", clientSecret == null ? "" : clientSecret)
                .build().toString();
    }
}
