/*
 * Shows a square, non-cancelable dialog for recording and previewing audio through a
 * RecordController. onClick acts according to the state field. Starting a recording or a playback
 * creates a fresh daemon Timer running an AmplitudeTimerTask or a ProgressTimerTask. These tasks
 * write state and elapsedMillis and post messages to handler, which updates the time text and
 * waveform and calls stopRecording or stopPlaying at the limit or at the end. Saving calls
 * saveRecording and dismisses; detaching resets the controller and tears down the timer and
 * handler.
 */
package cn.org.bjca.anysign.android.api.plugin.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.Interface.OnRecordStatusListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.plugin.AudioObj;
import cn.org.bjca.anysign.android.api.plugin.audio.recorder.RecordController;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音界面
 */
@SuppressLint("HandlerLeak")
public final class RecordingDialog extends Dialog implements View.OnClickListener {
    /**
     * State flow: IDLE to RECORDING via startRecording, then RECORDED via stopRecording, then
     * PLAYING via the play button, then back to RECORDED via stopPlaying. From RECORDED a new
     * recording can also start.
     */
    private static final int STATE_IDLE = 0x01;// 初始状态
    static final int STATE_RECORDING = 0x02;// 正在录音
    private static final int STATE_RECORDED = 0x03;// 录音结束
    private static final int STATE_BUSY = 0x04;
    private static final int STATE_RESERVED = 0x05;
    static final int STATE_PLAYING = 0x0A;// 正在播放
    static final int MSG_TIME_UPDATE = 0x06;// 更新时间
    static final int MSG_RECORD_LIMIT = 0x07;// 录音超时
    static final int MSG_PLAYBACK_COMPLETE = 0x08;// 播放完成
    static final int MSG_AMPLITUDE = 0x09;// 振幅采样
    /**
     * View ids set with setId, so initView can find the buttons again and onClick can tell them
     * apart.
     */
    private static final int RECORD_BUTTON_ID = 520159232;// 启动、停止录音
    private static final int SAVE_BUTTON_ID = 520159233;// 保存、取消录音
    private static final int PLAY_BUTTON_ID = 520159234;// 试听、取消试听
    /**
     * Written by the click paths and by the timer tasks; onClick branches on it.
     */
    int state = STATE_IDLE;// 状态机（默认空闲）
    /**
     * Milliseconds counted by the active timer task. It is reset to 0 when recording or playback
     * starts and is sent to the handler in time updates.
     */
    int elapsedMillis;// 录音经过时间（默认0s）

    private ConfigManager configManager;
    RecordController recordController;
    private AudioObj audioObj;
    private OnRecordStatusListener statusListener;
    private Context context;

    /**
     * Replaced by a new Timer on each start, because a cancelled java.util.Timer cannot schedule
     * further tasks.
     */
    private Timer timer;
    private TimerTask timerTask;
    private Button recordButton;
    private Button saveButton;
    private Button playButton;
    WaveformView waveformView;
    TextView timeText;

    /**
     * Same setup as the public constructor, but statusListener stays null, so a failed start
     * dismisses the dialog without any notification.
     */
    @Deprecated
    private RecordingDialog(Context context, RecordController recordController
    ,AudioObj audioObj) {
        super(context);
        this.context = context;
        this.recordController = recordController;
        this.audioObj = audioObj;
        configManager = ConfigManager.getInstance();
        initView();
        adjustWindowSize();
    }

    /**
     * The listener hears only about a failed start, through onPermissionDenied, and is cleared
     * after that or on save. adjustWindowSize runs after initView so that its explicit size
     * replaces the WRAP_CONTENT set in initView.
     */
    public RecordingDialog(Context context, RecordController recordController
    ,AudioObj audioObj,OnRecordStatusListener statusListener) {
        super(context);
        this.context = context;
        this.statusListener = statusListener;
        this.recordController = recordController;
        this.audioObj = audioObj;
        configManager = ConfigManager.getInstance();
        initView();
        adjustWindowSize();
    }

    /**
     * Makes the window square, sized from the shorter screen side: 0.9 of it on devices that
     * ConfigManager reports as below 7 inches, otherwise 0.6. Example: a 1080×1920 display gives
     * 972 or 648 pixels.
     */
    private void adjustWindowSize() {
        final Window window = this.getWindow();
        final Display display = window.getWindowManager().getDefaultDisplay();
        final int h = display.getHeight();
        final int w = display.getWidth();
        int viewRealHeight = Math.min(w,h);
        final WindowManager.LayoutParams p = window.getAttributes();
        double width;
        if(configManager.isBelow7InchDevice()){
            width = viewRealHeight * 0.9;
        }else{
            width = viewRealHeight * 0.6;
        }
        p.width = (int) width;
        p.height = p.width;
        window.setAttributes(p);
    }

    /**
     * Builds the layout in code. A background layout holds a vertical column with the time text,
     * the waveform, and a row of three equally weighted cells. These cells centre the save (50
     * dp), record (75 dp) and play (50 dp) buttons.
     */
    private void initView(){
        final Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back press and outside taps cannot close the dialog, so it closes through dismiss.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams wps = this.getWindow().getAttributes();
        wps.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wps.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.onWindowAttributesChanged(wps);

        final ConfigManager cfm = configManager;
        LinearLayout containerLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        containerLayout.setLayoutParams(layoutParams);
        containerLayout.setBackgroundDrawable(cfm.getAudioBackground());

        LinearLayout.LayoutParams layoutParams_contain = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);

        layoutParams_contain.gravity = Gravity.CENTER;
        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(layoutParams_contain);
        container.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams_text = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams_text.gravity = Gravity.CENTER;
        layoutParams_text.weight = 1;
        timeText = new TextView(context);
        timeText.setGravity(Gravity.CENTER);
        timeText.setTextSize(20);
        timeText.setTextColor(Color.WHITE);
        timeText.setText("00.00");
        container.addView(timeText, layoutParams_text);

        LinearLayout.LayoutParams layoutParams_wave = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 0/* 高度尽可能撑满余下的父布局 */);
        layoutParams_wave.gravity = Gravity.CENTER;
        layoutParams_wave.weight = 1;
        waveformView = new WaveformView(context);
        container.addView(waveformView, layoutParams_wave);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        LinearLayout wrapperLayout = new LinearLayout(context);
        wrapperLayout.setLayoutParams(lp);
        wrapperLayout.setOrientation(LinearLayout.HORIZONTAL);
        wrapperLayout.setGravity(Gravity.CENTER);

        LinearLayout subwrapperLayout = new LinearLayout(context);
        LinearLayout.LayoutParams subwrapperLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        subwrapperLayoutParams.weight = 1;
        subwrapperLayout.setGravity(Gravity.CENTER);
        subwrapperLayout.setLayoutParams(subwrapperLayoutParams);

        saveButton = new Button(context);
        LinearLayout.LayoutParams sbBtnly = new LinearLayout.LayoutParams(
                cfm.dipToPixel(50),
                cfm.dipToPixel(50));
        saveButton.setId(SAVE_BUTTON_ID);
        saveButton.setLayoutParams(sbBtnly);
        saveButton.setBackgroundDrawable(cfm.getAudioBtnSave());
        subwrapperLayout .addView(saveButton);
        wrapperLayout.addView(subwrapperLayout);

        LinearLayout subwrapperLayout00 = new LinearLayout(context);
        LinearLayout.LayoutParams subwrapperLayoutParams00 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        subwrapperLayoutParams00.weight = 1;
        subwrapperLayout00.setGravity(Gravity.CENTER);
        subwrapperLayout00.setLayoutParams(subwrapperLayoutParams00);

        recordButton = new Button(context);
        LinearLayout.LayoutParams lp_record = new LinearLayout.LayoutParams(
                cfm.dipToPixel(75),
                cfm.dipToPixel(75));
        recordButton.setId(RECORD_BUTTON_ID);
        recordButton.setLayoutParams(lp_record);
        recordButton.setBackgroundDrawable(cfm.getAudioBtnRecording());
        subwrapperLayout00.addView(recordButton);
        wrapperLayout.addView(subwrapperLayout00);

        LinearLayout subwrapperLayout0 = new LinearLayout(context);
        LinearLayout.LayoutParams subwrapperLayoutParams0 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        subwrapperLayout0.setGravity(Gravity.CENTER);
        subwrapperLayoutParams0.weight = 1;
        subwrapperLayout0.setLayoutParams(subwrapperLayoutParams0);

        playButton = new Button(context);
        LinearLayout.LayoutParams playBtnly = new LinearLayout.LayoutParams(
                cfm.dipToPixel(50),
                cfm.dipToPixel(50));
        playButton.setId(PLAY_BUTTON_ID);
        playButton.setLayoutParams(playBtnly);
        playButton.setBackgroundDrawable(cfm.getAudioBtnPlay());
        subwrapperLayout0.addView(playButton);
        wrapperLayout.addView(subwrapperLayout0);

        container.addView(wrapperLayout);
        containerLayout.addView(container);
        // Must come before the content view is set; Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setContentView(containerLayout);

        // Looks the buttons up again by id once the content is set, then registers this dialog as
        // their click listener.
        saveButton = this.findViewById(SAVE_BUTTON_ID);
        recordButton = this.findViewById(RECORD_BUTTON_ID);
        playButton = this.findViewById(PLAY_BUTTON_ID);
        saveButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
    }

    /**
     * 录音暂停，设置状态机为录音终止态
     */
    final void stopRecording() {
        state = RecordingDialog.STATE_RECORDED;
        recordButton.setBackgroundDrawable(configManager.getAudioBtnRecording());
        waveformView.setAmplitude(0);
        if (handler != null && timer != null && timerTask != null) {
            // Drops queued amplitude and time messages so they cannot redraw the zeroed waveform
            // or change the shown time after the stop.
            handler.removeMessages(MSG_AMPLITUDE);
            handler.removeMessages(MSG_TIME_UPDATE);
            timer.cancel();
            timerTask.cancel();
        }
        if (recordController != null) {
            recordController.stopRecorder();
        }
    }

    /**
     * Resets the counter and asks the controller to start. On success, it shows the stop image and
     * schedules an AmplitudeTimerTask with 0 ms delay and a 10 ms period, limited to audioObj's
     * maximum duration times 1000. If the controller returns false, the dialog is dismissed and
     * onPermissionDenied fires, then the listener is cleared.
     */
    private void startRecording(){
        elapsedMillis = 0;
        boolean recordStatus = this.recordController.startRecording();
        if (recordStatus) {
            this.state = STATE_RECORDING;
            this.recordButton
                    .setBackgroundDrawable(this.configManager
                            .getAudioBtnStopRecording());
            // A daemon timer, so its thread does not keep the process alive.
            timer = new Timer(true);
            int projectMaxDuration = this.audioObj.getMaxDuration() * 1000;
            timerTask = new AmplitudeTimerTask(this, projectMaxDuration);
            timer.schedule(timerTask, 0, 10);
        } else {
            this.dismiss();
            if (this.statusListener != null) {
                this.statusListener.onPermissionDenied();
                this.statusListener = null;
            }
        }
    }

    /**
     * Same steps as the play button's RECORDED branch in onClick: switches to PLAYING, starts
     * controller playback and schedules a ProgressTimerTask once per second.
     */
    private void startPlaying(){
        this.state = RecordingDialog.STATE_PLAYING;
        this.elapsedMillis = 0;
        this.playButton.setBackgroundDrawable(this.configManager.getAudioBtnStopPlay());
        this.recordController.play();
        this.timer = new Timer(true);
        // Duration rounded down to a multiple of 1000. For example, 4700 becomes 4000, so the task
        // posts complete on the 5000 tick.
        int millis = (int) (Math.floor(this.recordController.getDuration() / 1000.0f) * 1000);
        this.timerTask = new ProgressTimerTask(this, millis);
        this.timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Schedules only the playback timer, without changing state or starting playback.
     */
    private void startPlaybackTimer(){
        timer = new Timer(true);
        int millis = (int) (Math.floor(recordController.getDuration() / 1000.0f) * 1000);
        timerTask = new ProgressTimerTask(this, millis);
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Schedules only the amplitude timer, without starting the controller or changing state.
     */
    private void startRecordingTimer(){
        timer = new Timer(true);
        int projectMaxDuration = audioObj.getMaxDuration() * 1000;
        timerTask = new AmplitudeTimerTask(this, projectMaxDuration);
        timer.schedule(timerTask, 0, 10);
    }

    /**
     * Same teardown as onDetachedFromWindow, without the super call. It resets the controller,
     * clears queued messages, cancels the timer and task, and drops the handler, waveform, context
     * and config references.
     */
    private void release(){
        if (recordController != null) {
            recordController.reset();
        }
        /** 动画处理 **/
        if (handler != null) {
            handler.removeMessages(MSG_TIME_UPDATE);
            handler.removeMessages(MSG_AMPLITUDE);
            handler = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (waveformView != null) {
            waveformView = null;
        }
        elapsedMillis = 0;
        context = null;
        configManager = null;

    }

    /**
     * Returns to RECORDED so the take can be played again or replaced. It clears queued amplitude
     * messages and cancels the progress timer so no further ticks run.
     */
    final void stopPlaying(){
        this.state = RecordingDialog.STATE_RECORDED;
        this.playButton.setClickable(true);
        this.playButton.setBackgroundDrawable(this.configManager.getAudioBtnPlay());
        this.recordController.stopPlayback();
        if (this.handler != null && this.timer != null && this.timerTask != null) {
            this.handler.removeMessages(MSG_AMPLITUDE);
            this.timer.cancel();
            this.timerTask.cancel();
        }
    }

    /**
     * Saves through the controller before dismissing; the listener is dropped without being
     * called.
     */
    private void saveAndDismiss(){
        if (recordController != null) {
            recordController.saveRecording();
        }
        this.dismiss();
        if (this.statusListener != null) {
            this.statusListener = null;
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case RECORD_BUTTON_ID:
                // Record button: starts a take from IDLE or RECORDED, stops one while RECORDING,
                // and only shows a toast while playing.
                switch (state) {
                    case RecordingDialog.STATE_IDLE:
                        startRecording();
                        break;
                    case RecordingDialog.STATE_BUSY:
                        Toast.makeText(context, "请等待播放完毕", Toast.LENGTH_SHORT).show();
                        break;
                    case RecordingDialog.STATE_RECORDING:
                        stopRecording();
                        break;
                    case RecordingDialog.STATE_RECORDED:
                        startRecording();
                        break;
                    case RecordingDialog.STATE_PLAYING:
                        Toast.makeText(context, "请等待播放完毕", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                break;

            case SAVE_BUTTON_ID:
                // Save button: any running recording or playback is stopped first. Every state,
                // IDLE included, ends in saveAndDismiss.
                switch (state) {
                    case RecordingDialog.STATE_RECORDING:
                        stopRecording();
                        saveAndDismiss();
                        break;
                    case RecordingDialog.STATE_RECORDED:
                        saveAndDismiss();
                        break;
                    case RecordingDialog.STATE_PLAYING:
                        stopPlaying();
                        saveAndDismiss();
                        break;
                    default:
                        saveAndDismiss();
                        break;
                }
                break;

            case PLAY_BUTTON_ID:
                // Play button: needs a finished take. It does nothing while recording and stops
                // playback while playing.
                switch (state) {
                    case RecordingDialog.STATE_IDLE:
                        Toast.makeText(context, "请先进行录音", Toast.LENGTH_SHORT).show();
                        break;
                    case RecordingDialog.STATE_RECORDING:
                        break;
                    case RecordingDialog.STATE_RECORDED:
                        // The limit is the duration rounded down to whole thousands. For example,
                        // 2500 gives 2000, so updates show 1 and 2 seconds and complete arrives on
                        // the 3000 tick.
                        this.state = RecordingDialog.STATE_PLAYING;
                        this.elapsedMillis = 0;
                        this.playButton.setBackgroundDrawable(this.configManager.getAudioBtnStopPlay());
                        this.recordController.play();
                        this.timer = new Timer(true);
                        int millis = (int) (Math.floor(this.recordController.getDuration() / 1000.0f) * 1000);
                        this.timerTask = new ProgressTimerTask(this, millis);
                        this.timer.schedule(timerTask, 0, 1000);
                        break;
                    case RecordingDialog.STATE_PLAYING:
                        stopPlaying();
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * 对话框最后会执行这个方法
     */
    @Override
    public final void onDetachedFromWindow() {
        // Runs when the dialog's window goes away. It resets the controller, clears queued
        // messages and cancels the timer so no task keeps posting, then drops the dialog's
        // references.
        if (recordController != null) {
            recordController.reset();
        }
        /** 动画处理 **/
        if (handler != null) {
            handler.removeMessages(MSG_TIME_UPDATE);
            handler.removeMessages(MSG_AMPLITUDE);
            handler = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (waveformView != null) {
            waveformView = null;
        }
        elapsedMillis = 0;
        context = null;
        configManager = null;
        super.onDetachedFromWindow();
    }

    /**
     * 处理计时任务发来的时间、振幅与结束消息
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message message) {

            switch (message.what) {
                case MSG_TIME_UPDATE:
                    // obj is elapsedMillis boxed as Integer; for example, 7000 shows 07.00 and
                    // 12000 shows 12.00.
                    int currentSec = (Integer) message.obj / 1000;
                    timeText.setText(currentSec < 10 ? ("0" + currentSec + ".00") : (currentSec + ".00"));
                    break;
                case MSG_AMPLITUDE:
                    // obj is the smoothed level, boxed as Float.
                    float f = (Float) message.obj;
                    waveformView.setAmplitude(f);
                    break;
                case MSG_RECORD_LIMIT:
                    // Stopping cancels the timer, so no further limit messages follow.
                    stopRecording();
                    Toast.makeText(context, "录音时间超过最大限制", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_PLAYBACK_COMPLETE:
                    stopPlaying();
                    break;
                default:
                    break;
            }
            // Returning true marks the message as handled.
            return true;
        }
    });
}
