/*
 * Shows a sign-in confirmation with a live clock, the attendance address and a lateness status,
 * and passes the user's comment back through OnSignListener. Callers must call setSignTime and
 * setAttendanceInfo before the dialog is first shown, because onCreate reads both once. The sign
 * time seeds the shared ServerTime helper and starts RefreshHandler, which calls refreshClock
 * every 500 ms while the dialog is started. Each tick reformats the clock and rebuilds, from the
 * office-time string, the start and end bounds that updateStatus compares the sign time against.
 */
package com.dallelix.insurance.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.kaoqin.jsonbean.AttendanceInfo;
import com.dallelix.insurance.util.DateTimeUtils;
import com.minofen.appbasemodule.utils.ServerTime;

import java.lang.ref.WeakReference;
import java.util.Date;

public class SignDialog extends Dialog {
  ServerTime timeHelper;
  private Date signTime; // 签到时间
  private TextView cancelButton;
  private TextView okButton;
  private TextView statusText;
  private TextView dateText;
  private TextView addressText;
  private EditText commentsEdit;

  private OnSignListener listener;
  AttendanceInfo attendanceInfo;

  private Date startTime; // 上班时间
  private Date endTime; // 下班时间
  Context context;
  private RefreshHandler refreshHandler;

  /**
   * Drives the clock loop: each message 1 refreshes the display and queues the next message 1, so
   * the chain runs until message 1 is removed.
   */
  private class RefreshHandler extends Handler {

    private WeakReference<SignDialog> dialogRef;

    public RefreshHandler(SignDialog dialog) {
      dialogRef = new WeakReference<SignDialog>(dialog);
    }

    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 1) {
        refreshClock();
        sendEmptyMessageDelayed(1, 500);
      }
    }
  }

  public SignDialog(Context context, int theme) {
    super(context, theme);
    this.context = context;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.sign_dialog);

    cancelButton = findViewById(R.id.sign_cancel);
    okButton = findViewById(R.id.sign_ok);
    statusText = findViewById(R.id.sign_in_status);
    dateText = findViewById(R.id.sign_in_date);
    addressText = findViewById(R.id.sign_address);
    commentsEdit = findViewById(R.id.sign_comments);

    cancelButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dismiss();

      }
    });

    okButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onSign(commentsEdit.getText().toString());
        }
        dismiss();

      }
    });
    timeHelper = ServerTime.getInstance();

    // Without a sign time no handler is created, so the clock and status are never refreshed and
    // onStart and onStop have nothing to do.
    if (signTime != null) {
      timeHelper.setServerTime(signTime.getTime());
      refreshHandler = new RefreshHandler(this);
      refreshHandler.sendEmptyMessage(1);
    }

    if (attendanceInfo != null) {
      addressText.setText(attendanceInfo.getAddress());
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (refreshHandler != null) {
      // onCreate has already posted a tick before the first onStart, so clearing pending ticks
      // before posting keeps a single 500 ms chain instead of two.
      refreshHandler.removeMessages(1);
      refreshHandler.sendEmptyMessage(1);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (refreshHandler != null) {
      // Stops the loop so no ticks update the views while the dialog is stopped.
      refreshHandler.removeMessages(1);
    }
  }

  public void setListener(OnSignListener listener) {
    this.listener = listener;
  }

  /**
   * Both bounds are exclusive: with start 1000 and end 5000, a sign time of 3000 shows normal,
   * while 1000 or 5000 shows late. It compares the fixed sign time, not the ticking clock, and
   * requires startTime and endTime to be set.
   */
  public void updateStatus() {
    if (signTime.getTime() > startTime.getTime() && signTime.getTime() < endTime.getTime()) {
      statusText.setText("正常");
      statusText.setBackgroundResource(R.drawable.kaoqin_normal_bg);
    } else {
      statusText.setText("迟到");
      statusText.setBackgroundResource(R.drawable.kaoqin_late_bg);
    }

  }

  public void setSignTime(Date signTime) {
    this.signTime = signTime;
  }

  public void setAttendanceInfo(AttendanceInfo attendanceInfo) {
    this.attendanceInfo = attendanceInfo;
  }

  public void refreshClock() {
    String time = DateTimeUtils.formatWithPattern(timeHelper.now(), "HH:mm");
    dateText.setText(time);

    if (attendanceInfo != null && attendanceInfo.getOfficeTime() != null) {
      String officeTime = attendanceInfo.getOfficeTime();
      // The office time is read as "start;end" in epoch milliseconds, each field a decimal long. A
      // string without ";" leaves the bounds as they were, so the status appears only once a pair
      // has been parsed.
      if (officeTime.contains(";")) {
        String[] times = attendanceInfo.getOfficeTime().split(";");
        long start;
        // Defaults to Long.MAX_VALUE, so with no end time any sign time after the start counts as
        // normal.
        long end = Long.MAX_VALUE;
        start = Long.parseLong(times[0]);
        // split drops a trailing empty field, so "1000;" also lands here and leaves end unbounded.
        if (times.length == 1) {// 只有上班时间，没有下班时间

        } else {
          end = Long.parseLong(times[1]);
        }

        startTime = new Date(start);
        endTime = new Date(end);
      }

      if (startTime != null && endTime != null) {
        updateStatus();
      }
    }

  }

  /**
   * Receives the text of the comments field when OK is tapped, just before the dialog dismisses.
   */
  public interface OnSignListener {
    public void onSign(String speak);
  }

}
