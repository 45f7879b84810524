/*
 * Collects a six-character password on a grid input and passes it to AffirmPasswordActivity for
 * confirmation, or goes back to VerificationActivity. The grid's change listener makes the move as
 * soon as six characters are entered. Both moves add FLAG_ACTIVITY_FORWARD_RESULT and finish this
 * activity, so a result requested by whoever started this screen is delivered by the next screen
 * instead. The soft keyboard is requested after a delay.
 */
package com.dallelix.insurance.modules.mydata.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.mydata.datacontrol.MyDataControl;
import com.dallelix.insurance.util.StatusBarUtil;
import com.dallelix.insurance.widget.GridPasswordView;

import java.util.Timer;
import java.util.TimerTask;

public class PasswordActivity extends ActivityBase implements View.OnClickListener {

  private ViewGroup titleView;//标题
  private LinearLayout backButton;
  private TextView titleText;
  private String password;

  private final int modeFirst = 0;
  private final int modeSecond = 1;

  private GridPasswordView gridPasswordView;
  private Context appContext;
  MyDataControl mydataControl;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bank_password);
    showActionBar(false);
    setStatusBarColor();
    appContext = getApplicationContext();
    mydataControl = (MyDataControl) HQAppManager.getModuleDataControl("mydata");
    initView();
    initData();
  }

  public void initView() {
    titleView = findViewById(R.id.titleView);
    titleView.setPadding(0, StatusBarUtil.getStatusBarHeight(this),0,0);
    titleText = titleView.findViewById(R.id.title);
    titleText.setText("验证身份");
    backButton = titleView.findViewById(R.id.back);
    gridPasswordView = findViewById(R.id.gpv_view);
    gridPasswordView.setListener(new GridPasswordView.OnPasswordChangedListener() {

      @Override
      public void onChanged(String psw) {
        // Acts in onChanged at exactly six characters, not in onCompleted, which is left empty;
        // shorter input just waits.
        if (psw.length() == 6) {
          password = psw;
          goToNext();
        }
      }

      @Override
      public void onCompleted(String psw) {
      }

    });
    backButton.setOnClickListener(this);
  }

  public void initData() {
    showKeyboardDelayed();
  }

  @Override
  public void onClick(View v) {
    int i = v.getId();
    // The title back button and the hardware back key both go through back(), which reopens
    // verification instead of only closing.
    if (i == R.id.back) {
      back();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      back();
    }
    return false;
  }

  public void refresh() {
  }

  public void goToNext() {
    // The entered password travels in the "password" extra; finishing afterwards takes this screen
    // off the back stack, so leaving the confirmation screen does not return here.
    Intent intent = new Intent(this, AffirmPasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
    intent.putExtra("password", password);
    startActivity(intent);
    finish();
  }

  public void back() {
    startActivity(new Intent(this, VerificationActivity.class).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
    finish();
  }

  /**
   * 延后弹出键盘
   */
  private void showKeyboardDelayed() {
    // Schedules a single keyboard request 998 ms later; cancelling the timer inside its own task
    // ends the timer's thread after that one run.
    final Timer timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        InputMethodManager i = (InputMethodManager)
            gridPasswordView.getContext().getSystemService(INPUT_METHOD_SERVICE);
        i.showSoftInput(gridPasswordView, 0);
        timer.cancel();
      }
    }, 998);

  }
}
