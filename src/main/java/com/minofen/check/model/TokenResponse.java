/*
 * Holds the fields of a token endpoint reply, parsed from JSON text by parseJson; TokenChecker
 * uses only the access token and error description to decide and report a result.
 */
package com.minofen.check.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenResponse {
    private String accessToken;
    private String tokenType;
    private Integer expiresIn;
    private String scope;
    private String error;
    private String errorDescription;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setExpiresIn(Integer expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    /**
     * An empty string counts as no token, the same as null.
     */
    public boolean hasAccessToken() {
        return accessToken != null && accessToken.length() > 0;
    }

    /**
     * Returns a new object and leaves this one untouched. Keys that are missing are left null.
     * A reply with only access_token therefore still yields a token.
     * Text that is not a JSON object yields null.
     */
    public TokenResponse parseJson(String json) {
        JSONObject jsonObj = null;
        TokenResponse tokenResponse = null;
        try {
            // Throws JSONException for malformed text or anything other than an object, which the
            // catch below turns into a null result.
            jsonObj = new JSONObject(json);
            tokenResponse = new TokenResponse();
            tokenResponse.setAccessToken(jsonObj.optString("access_token", null));
            tokenResponse.setTokenType(jsonObj.optString("token_type", null));
            // has() guards getInt, which throws on a missing key; a present but non-numeric
            // expires_in still throws, so the whole reply parses to null.
            tokenResponse.setExpiresIn(jsonObj.has("expires_in") ? jsonObj.getInt("expires_in") : null);
            tokenResponse.setScope(jsonObj.optString("scope", null));
            tokenResponse.setError(jsonObj.optString("error", null));
            tokenResponse.setErrorDescription(jsonObj.optString("error_description", null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // TokenChecker.handleResponse reports this null as code 4, which its dispatch turns into
        // the fixed network message.
        return tokenResponse;
    }
}
