package com.minofen.liveness;

import android.app.Activity;
import android.content.Intent;

import com.minofen.liveness.model.LivenessBean;
import com.minofen.liveness.util.LivenessConfig;

/**
 * Result codes of a liveness check and its entry point. The codes 0 to 4 match the token check's
 * callback codes, which LivenessActivity compares as strings.
 */
public class ResultCode {
    public static final int SUCCESS = 0;
    public static final int DENIED = 1;
    public static final int INTERNAL_ERROR = 2;
    public static final int CHECK_FAILED = 3;
    public static final int NETWORK_ERROR = 4;
    public static final int INIT_ERROR = 5;
    public static final int PARAM_ILLEGAL = 6;
    public static final int ACTION_FAILED = 7;
    public static final int TIMEOUT = 8;
    public static final int USER_CANCEL = 9;

    private static final ResultCode INSTANCE = new ResultCode();

    public static ResultCode getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the credentials for the token check and opens LivenessActivity for a result; the
     * filled-in bean comes back under "key_bean".
     */
    public void startDetect(Activity activity, LivenessBean bean, String keyId, String keySecret,
            String groupId, int requestCode) {
        LivenessConfig.setKeyId(keyId);
        LivenessConfig.setKeySecret(keySecret);
        LivenessConfig.setGroupId(groupId);
        Intent intent = new Intent(activity, LivenessActivity.class);
        intent.putExtra("key_bean", bean);
        activity.startActivityForResult(intent, requestCode);
    }
}
