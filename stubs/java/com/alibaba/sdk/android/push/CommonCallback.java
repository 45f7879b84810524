// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), a cloud service no
// registry serves: the callback the push calls report to.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
