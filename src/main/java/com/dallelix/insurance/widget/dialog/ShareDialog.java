package com.dallelix.insurance.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.dallelix.insurance.util.WeChatShareHelper;
import com.minofen.appbasemodule.webview.LocalShareData;

/**
 * Lets the user share the page described by the share data to a WeChat chat or to Moments.
 */
public class ShareDialog {

    private static final String[] TARGETS = {"微信好友", "朋友圈"};

    private final Activity activity;
    private final LocalShareData data;

    public ShareDialog(Activity activity, LocalShareData data) {
        this.activity = activity;
        this.data = data;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setItems(TARGETS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the WeChat scene: 0 chat, 1 Moments.
                        if (!WeChatShareHelper.getInstance(activity)
                                .shareWebpage(data.url, data.title, null, data.desc, which)) {
                            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
    }
}
