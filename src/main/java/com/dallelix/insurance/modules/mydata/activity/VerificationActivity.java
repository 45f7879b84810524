/*
 * Verifies the user with an SMS code sent to the stored account mobile, then opens
 * PasswordActivity. Every step runs as a message through VerificationHandler: getData sends the
 * code, a successful send triggers refresh, which shows a toast and starts a 120-second resend
 * countdown, the next button triggers check, and a verified code triggers goPasswordView. The
 * resend link starts disabled and is enabled only when the countdown finishes or a send fails. The
 * next button is enabled only while the code field is non-empty.
 */
package com.dallelix.insurance.modules.mydata.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.mydata.datacontrol.MyDataControl;
import com.dallelix.insurance.modules.mydata.jsonbean.AccountInfo;
import com.dallelix.insurance.util.StatusBarUtil;
import com.dallelix.insurance.util.TextUtil;

import java.util.Timer;
import java.util.TimerTask;

public class VerificationActivity extends ActivityBase implements View.OnClickListener {

  private ViewGroup titleView;//标题
  private TextView nextButton;
  private LinearLayout backButton;
  private AccountInfo accountInfo;
  private TextView phoneText;
  private TextView countdownText;
  private TextView titleText;
  /**
   * Created in onCreate on the main thread, so every message it handles runs there and may touch
   * views.
   */
  private Handler handler;
  private EditText codeInput;
  private ImageView clearButton;

  /**
   * Message codes for VerificationHandler; each maps to one method of this activity.
   */
  private final int msgGetData = 0;// 获取数据
  private final int msgRefresh = 1;// 数据更新
  private final int msgCheck = 2;// 校验验证码
  private final int msgGoPassword = 3;// 去设置密码页面

  private Context appContext;
  MyDataControl mydataControl;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_verification);
    showActionBar(false);
    setStatusBarColor();
    appContext = getApplicationContext();
    handler = new VerificationHandler(this);
    mydataControl = (MyDataControl) HQAppManager.getModuleDataControl("mydata");
    initView();
    initData();
  }

  public void initView() {
    titleView = findViewById(R.id.titleView);
    titleView.setPadding(0, StatusBarUtil.getStatusBarHeight(this),0,0);
    titleText = titleView.findViewById(R.id.title);
    titleText.setText("验证身份");
    nextButton = findViewById(R.id.tv_next);
    countdownText = findViewById(R.id.countdown);
    backButton = titleView.findViewById(R.id.back);
    phoneText = findViewById(R.id.phone_no);
    clearButton = findViewById(R.id.del);
    codeInput = findViewById(R.id.et);
    codeInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      // Re-checks the whole field after each edit: empty text disables next, shows the gray
      // background and hides the clear button, while any text reverses all three.
      @Override
      public void afterTextChanged(Editable s) {
        if (codeInput.getText().toString().equals("")) {
          nextButton.setBackground(getResources().getDrawable(R.drawable.gray2_solid_3));
          nextButton.setEnabled(false);
          clearButton.setVisibility(View.GONE);
        } else {
          nextButton.setBackground(getResources().getDrawable(R.drawable.bt_pwd_revise_bg));
          nextButton.setEnabled(true);
          clearButton.setVisibility(View.VISIBLE);
        }
      }
    });
    nextButton.setOnClickListener(this);
    backButton.setOnClickListener(this);
    countdownText.setOnClickListener(this);
    clearButton.setOnClickListener(this);
    // Resend stays disabled until the countdown or a failed send enables it, and next stays
    // disabled until text is entered.
    countdownText.setEnabled(false);
    nextButton.setEnabled(false);
  }

  public void initData() {
    // accountInfo must be set before msgGetData is handled, because getData reads its mobile; the
    // message is queued, so it runs after initData returns.
    accountInfo = AccountInfo.get();
    handler.sendEmptyMessage(msgGetData);
    phoneText.setText(TextUtil.maskMiddleDigits(accountInfo.getMobile()));
    showKeyboardDelayed();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.back) {
      VerificationActivity.this.finish();
    } else if (id == R.id.countdown) {
      // Sends a new code through the same path as the first send; the link can be tapped only once
      // it has been enabled.
      handler.sendEmptyMessage(msgGetData);
    } else if (id == R.id.del) {
      codeInput.setText("");
    } else if (id == R.id.tv_next) {
      handler.sendEmptyMessage(msgCheck);
    }
  }

  /**
   * Counts down 120000 ms in 1000 ms steps; onTick shows whole seconds left, so 119500 ms left
   * shows "119s" followed by the resend hint.
   */
  private CountDownTimer countDownTimer = new CountDownTimer(120000, 1000) {
    @Override
    public void onTick(long millisUntilFinished) {
      String setText = "<a><font color=\"#00a4ff\">" + millisUntilFinished / 1000
          + "s" + "</font>"
          + "<font color=\"#666666\">后重发</font></a>";
      countdownText.setText(Html.fromHtml(setText));
    }

    @Override
    public void onFinish() {
      // Also called directly from getData after a failed send, so it must work even when the
      // countdown never started.
      countdownText.setText("重发验证码");
      countdownText.setTextColor(getResources().getColor(R.color.blue_2));
      countdownText.setEnabled(true);
    }
  };

  public void oncancel(View view) {
    countDownTimer.cancel();
  }

  public void restart(View view) {
    // Resend is disabled again until the countdown's onFinish.
    view.setEnabled(false);
    countDownTimer.start();
  }

  @Override
  protected void onDestroy() {
    // Stops the ticks so onTick and onFinish do not update views after the activity is destroyed.
    countDownTimer.cancel();
    super.onDestroy();
  }

  /**
   * Runs only after a successful send: it shows the sent toast, then disables the resend link and
   * starts the countdown again.
   */
  public void refresh() {
    TextUtil.showToast(appContext, getResources().getString(R.string.sms_send));
    restart(countdownText);
  }

  public void getData() {
    mydataControl.sendSmsCode(accountInfo.getMobile(), new ModuleLifecycle.ModuleResultCallback() {

      @Override
      public void onResult(int resultCode, String message, Object domainObject, Object extraData) {
        // A failed send shows the message and offers resend at once, without a countdown.
        if (resultCode != 0) {
          TextUtil.showToast(appContext, message);
          countDownTimer.onFinish();
          return;
        }

        // Success is posted to the handler, so refresh runs as a separate message on the main
        // thread.
        VerificationActivity.this.handler.sendEmptyMessage(msgRefresh);
      }

      @Override
      public boolean isCancelled() {
        return isActivityDestroyed();
      }
    });
  }

  /**
   * Sends the field's text as entered, with no length check; a failure with no message falls back
   * to a default text, and success posts msgGoPassword.
   */
  public void check() {
    String verifyCode = codeInput.getText().toString();
    mydataControl.verifySmsCode(accountInfo.getMobile(), verifyCode, new ModuleLifecycle.ModuleResultCallback() {
      @Override
      public void onResult(int resultCode, String message, Object domainObject, Object extraData) {
        if (resultCode != 0) {
          if (message == null || "".equals(message)) {
            message = "短信验证失败";
          }
          TextUtil.showToast(appContext, message);
          return;
        }
        VerificationActivity.this.handler.sendEmptyMessage(msgGoPassword);
      }

      @Override
      public boolean isCancelled() {
        return isActivityDestroyed();
      }
    });

  }

  public void goPasswordView() {
    // the caller (the wallet) gets its result when the password is set, not now
    startActivity(new Intent(this, PasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
    finish();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      VerificationActivity.this.finish();
    }
    return false;
  }

  /**
   * An inner class, so handleMessage can call this activity's methods directly; unknown message
   * codes are ignored.
   */
  public class VerificationHandler extends Handler {
    public VerificationHandler(VerificationActivity activity) {

    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case msgGetData:
          getData();
          break;
        case msgRefresh:
          refresh();
          break;
        case msgCheck:
          check();
          break;
        case msgGoPassword:
          goPasswordView();
          break;

        default:
          break;
      }
    }
  }


  /**
   * 延后弹出键盘
   */
  private void showKeyboardDelayed() {
    // Makes one keyboard request for the code field after 998 ms; the task cancels its timer so
    // the timer thread ends after that single run.
    final Timer timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        InputMethodManager i = (InputMethodManager)
            codeInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
        i.showSoftInput(codeInput, 0);
        timer.cancel();
      }
    }, 998);
  }
}
