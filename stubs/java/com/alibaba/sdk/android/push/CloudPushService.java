// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), a cloud service no
// registry serves: device registration and account binding.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void register(Context context, CommonCallback callback);

    void bindAccount(String account, CommonCallback callback);

    void unbindAccount(CommonCallback callback);
}
