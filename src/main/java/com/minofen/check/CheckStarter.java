/*
 * Configures ServerUrls with the server address and client credentials, then starts the shared
 * TokenChecker, which reports the outcome to the callback.
 */
package com.minofen.check;

import android.app.Activity;

import com.minofen.check.config.ServerUrls;
import com.minofen.check.net.CheckCallback;
import com.minofen.check.net.TokenChecker;

/**
 * 检验 token 接入
 */
public class CheckStarter {
    public static int CODE_DENIED = 1;
    public static int CODE_INTERNAL_ERROR = 2;
    public static int CODE_CHECK_FAILED = 3;
    public static int CODE_NETWORK_ERROR = 4;

    public static void start(Activity activity, String serverUrl, String clientId, String clientSecret, CheckCallback callback) {
        // These settings must be in place before check runs, since the token request reads its URL
        // from ServerUrls.
        ServerUrls.setServerUrl(serverUrl);
        ServerUrls.setClientId(clientId);
        ServerUrls.setClientSecret(clientSecret);
        TokenChecker.getInstance().check(activity, callback);
    }
}
