/*
 * Decides whether the app holds a server token, fetching one when none is cached. check stores the
 * activity and callback in the shared singleton, then reports success at once if TokenPrefs holds
 * a token, or, when online, POSTs to the token URL on a worker thread. A parsed reply is saved and
 * reported on the UI thread, while exceptions and unparseable replies are reported from the
 * worker. Every result passes through dispatchResult, which folds internal codes into the
 * callback's three strings.
 */
package com.minofen.check.net;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.minofen.check.CheckStarter;
import com.minofen.check.config.ServerUrls;
import com.minofen.check.config.TokenPrefs;
import com.minofen.check.model.TokenResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class TokenChecker {
    private static TokenChecker instance = null;
    private Activity activity;
    private CheckCallback callback;

    /**
     * Created lazily and shared by every caller, so activity and callback hold the values from the
     * latest check call.
     */
    public static TokenChecker getInstance() {
        if (instance == null) {
            synchronized (TokenChecker.class) {
                instance = new TokenChecker();
            }
        }
        return instance;
    }

    public void check(Activity activity, CheckCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // A stored non-empty value counts as already verified, with no server contact; the empty
        // default makes a missing key start a request.
        String token = TokenPrefs.getString(activity, "KEY_TOKEN", "");
        if (token.isEmpty()) {
            checkNetworkThenRequest();
        } else {
            reportResult(0, "");
        }
    }

    private void requestToken() {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader reader = null;
                try {
                    URL url = new URL(ServerUrls.getTokenUrl());
                    HttpURLConnection httpCon = (HttpURLConnection) url
                            .openConnection();
                    httpCon.setRequestMethod("POST");
                    httpCon.setDoOutput(true);
                    httpCon.setDoInput(true);
                    httpCon.setConnectTimeout(3000);
                    String CHARSET = "UTF-8";
                    httpCon.setRequestProperty("Content-Type", "application/Json; charset=" + CHARSET);

                    // Opening and closing the stream without writing sends the POST with an empty
                    // body.
                    OutputStream os = httpCon.getOutputStream();
                    os.flush();
                    os.close();

                    Log.d("ZALivenessSDKRemotedata", "response code :" + httpCon.getResponseCode());

                    StringBuilder responseText = new StringBuilder();
                    TokenResponse response = new TokenResponse();
                    // At status 400 and up the error stream is read, so an error body is parsed
                    // rather than thrown.
                    reader = new BufferedReader(new InputStreamReader(httpCon.getResponseCode() >= 400
                            ? httpCon.getErrorStream() : httpCon.getInputStream()));
                    String line;

                    while ((line = reader.readLine()) != null) {
                        responseText.append(line);
                    }

                    reader.close();
                    // 响应中含有 access_token，只记录长度
                    Log.d("ZALivenessSDKRemotedata", "response length :" + responseText.length());
                    // The throwaway instance only supplies the method; parseJson returns a new
                    // object, or null for text that is not a JSON object.
                    response = response.parseJson(responseText.toString());
                    handleResponse(response);
                } catch (UnknownHostException e) {
                    reportResult(4, "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef");
                } catch (Exception e) {
                    // Any other failure, such as a bad URL or an I/O error, becomes code 2, which
                    // the callback receives as "1".
                    reportResult(2, "SDK \u5185\u90e8\u9519\u8bef");
                    Log.e(getClass().getName(), String.valueOf(e.getMessage()));
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
        th.start();
    }

    private void checkNetworkThenRequest() {
        if (isNetworkAvailable(activity)) {
            requestToken();
        } else {
            // Offline devices get code 4 on the caller's thread without starting the worker.
            dispatchResult(CheckStarter.CODE_NETWORK_ERROR, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            int hasAccessNetworkState = context.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
            if (hasAccessNetworkState != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
            if (ni != null) {
                return ni.isConnected();
            }
        }
        return false;
    }


    private void reportResult(final int code, final String msg) {
        dispatchResult(code, msg);
    }


    private void dispatchResult(final int code, final String msg) {
        // Maps 0 to "0" and 1 to 3 to "1", keeping msg; any other code gives "4" with the fixed
        // text below and drops msg, so reportResult(4, ...) from handleResponse shows this text,
        // not its own.
        switch (code) {
            case 0:
                callback.onGetCheckResult("0", msg);
                break;
            case 1:
            case 2:
            case 3:
                callback.onGetCheckResult("1", msg);
                break;
            default:
                callback.onGetCheckResult(String.valueOf(CheckStarter.CODE_NETWORK_ERROR), "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                break;
        }
    }

    private void saveToken(String token) {
        // Uses the key that check reads, so later calls succeed without a request.
        TokenPrefs.put(activity, "KEY_TOKEN", token);
    }

    private void handleResponse(final TokenResponse response) {
        if (response == null) {
            reportResult(4, "\u7f51\u7edc\u8bf7\u6c42\u9519\u8bef");
            return;
        }
        // Saving and the callback for a parsed reply run on the UI thread; the null case above is
        // reported from the worker thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (response.hasAccessToken()) {
                    saveToken(response.getAccessToken());
                    reportResult(0, response.getErrorDescription());
                } else {
                    // Any parsed reply without a non-empty access_token, including an error body,
                    // is code 1 and reaches the callback as "1".
                    reportResult(CheckStarter.CODE_DENIED, response.getErrorDescription());
                }
            }
        });
    }
}
