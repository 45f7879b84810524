// Stand-in for the BJCA online handwriting-recognition service of the signing API (a cloud
// service the app cannot reach): recognition is reported unavailable unless switched on, and every
// answer is "-1" (not recognised).
package cn.org.bjca.anysign.android.api.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Handwriting recognition of the signing API. Recognition is an online service that this build
 * does not reach: it is reported unavailable, and every answer is "-1" (not recognised).
 */
class ConfigHolder {
    /** The recognition answer for "not recognised". */
    private static final String NOT_RECOGNISED = "-1";
    private static final ConfigHolder INSTANCE = new ConfigHolder();

    /** Whether comment input is checked by recognition. */
    boolean recognitionEnabled = false;

    static ConfigHolder getInstance() {
        return INSTANCE;
    }

    boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Recognition can run: it is enabled and the network is up. */
    boolean isAvailable(Context context) {
        return recognitionEnabled && isNetworkAvailable(context);
    }

    /** Checks a written character against the expected one; "0" means it matches. */
    String recognize(StringBuilder points, String expected) {
        return NOT_RECOGNISED;
    }

    /** Checks a written signature against the signer's name; "0" means it matches. */
    String verify(StringBuilder points, String name) {
        return NOT_RECOGNISED;
    }
}
