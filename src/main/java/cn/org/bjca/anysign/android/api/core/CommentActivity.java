package cn.org.bjca.anysign.android.api.core;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Full-screen host for the comment input. The comment's Cid arrives in the "MassIndex" intent
 * extra; the input finishes this activity when it is confirmed or cancelled.
 */
public class CommentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏，全屏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        int massIndex = getIntent().getIntExtra("MassIndex", -1);
        CommentSignManager manager = CommentSignManager.getInstance();
        manager.setCommentId(massIndex);
        manager.setContext(this);
        manager.showDialog();
        View view = manager.getView();
        if (view == null) {
            Log.e("info", "comment view not built for " + massIndex);
            finish();
            return;
        }
        setContentView(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // As on the signature screen, the back key is consumed: the input is left with its
        // cancel button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
