/*
 * Receives results from the WeChat SDK: onCreate passes the launching intent to
 * IWXAPI.handleIntent, which calls back onResp here. onResp turns the error code into a message,
 * reports a successful business-card share to the task center, forwards the result through
 * CallbackHolder and finishes the activity.
 */
package com.dallelix.insurance.uat.wxapi;

import android.os.Bundle;

import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.taskcenter.data.TaskDataControl;
import com.dallelix.insurance.util.CallbackHolder;
import com.dallelix.insurance.util.WeChatShareHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.minofen.appbasemodule.utils.ZALog;
import com.minofen.appbasemodule.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WXEntryActivity extends ActivityBase implements IWXAPIEventHandler {
    private static final String TAG = WXEntryActivity.class.getSimpleName();
    TaskDataControl taskCenterModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZALog.d("wx", "wx entry activity");
        // Looked up before handleIntent, because that call can invoke onResp, which uses it.
        taskCenterModule = (TaskDataControl) HQAppManager.getModuleDataControl("taskcenter");
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        String result = "";
        String taskType = "";
        ZALog.d(TAG, "wx share result" + "\terrStr:" + baseResp.errStr + "\t" + "errCode:" + baseResp
                .errCode);
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "分享成功";
                // The pending share text is read only on success, so cancelled or failed shares
                // never reach the task upload.
                taskType = WeChatShareHelper.defaultText;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "分享取消";
                break;
            default:
                result = "分享失败";
                break;
        }
        // Cleared on every result so that a later share does not reuse this text.
        WeChatShareHelper.defaultText = "";
        if (!StringUtils.isEmpty(taskType) && taskType.equals("分享名片")) {
            taskCenterModule.uploadShareTaskInfo(taskType);
        }
        sendShareResult(baseResp.errCode, result);
        // The activity exists only to receive this result, so it closes once the result is
        // handled.
        finish();
    }

    /**
     * Sends the code both raw and inside JSON with resultCode and resultMessage, for example 0
     * with 分享成功, or the cancel code with 分享取消.
     */
    private void sendShareResult(int resultCode, String resultMessage) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("resultCode", resultCode);
        resultMap.put("resultMessage", resultMessage);
        JSONObject result = new JSONObject(resultMap);
        ZALog.i("wx", "invokeShareResult:" + result.toString());
        ZALog.i("wx", "shareCallback:" + CallbackHolder.getCallback());
        CallbackHolder.invokeCallback(resultCode, result.toString());
    }
}
