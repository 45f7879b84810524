/*
 * Receives TokenChecker's outcome: code "0", "1" or "4" as a string, plus a message.
 */
package com.minofen.check.net;

public interface CheckCallback {
    void onGetCheckResult(String errorCode, String message);
}
