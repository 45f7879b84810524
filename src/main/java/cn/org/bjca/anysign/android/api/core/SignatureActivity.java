/*
 * A full-screen, untitled activity that hosts the signature pad. It reads the config id from the
 * "index" extra, hands it to the SignatureManager singleton, and shows the manager's view only
 * when showSignatureDialog succeeds. It then registers itself with SignDialogImpl and
 * AbsSingleInputApi, and it ignores the back key.
 */
package cn.org.bjca.anysign.android.api.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class SignatureActivity extends Activity {


    private SignatureManager presenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) throws NullPointerException {
        super.onCreate(savedInstanceState);
        //去除标题栏，全屏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏

        Intent intent = getIntent();
        // A missing extras bundle throws NullPointerException here.
        int cid = intent.getExtras().getInt("index");

        presenter = SignatureManager.getInstance(this);
        presenter.setCurrentSignId(cid);
        int ret = presenter.showSignatureDialog();
        // On failure the code is only logged and no content view is set, so the activity stays
        // blank.
        if (ret != SignatureAPI.SUCCESS) {
            Log.e("info", (ret + ""));
        } else {
            setContentView(presenter.getSignView());
        }
        // Registration runs whatever ret was.
        SignDialogImpl.setActivity(this);
        AbsSingleInputApi.setmActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed so it does not close the activity; other keys return false without
            // the superclass handler.
            return true;
        }
        return false;
    }
}
