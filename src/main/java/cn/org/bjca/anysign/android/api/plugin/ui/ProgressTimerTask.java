/*
 * Adds 1000 to the dialog's playback counter on each run. It then posts a time update to the
 * dialog's handler, or a playback-complete message once the counter passes maxMillis.
 */
package cn.org.bjca.anysign.android.api.plugin.ui;

import android.os.Message;

import java.util.TimerTask;

/**
 *
 * 试听计时任务，每秒更新一次播放进度
 *
 */
final class ProgressTimerTask extends TimerTask {
    private RecordingDialog dialog;
    private final int maxMillis;

    ProgressTimerTask(RecordingDialog dialog, int maxMillis) {
        this.dialog = dialog;
        this.maxMillis = maxMillis;
    }

    @Override
    public final void run() {
        // Runs every 1000 ms on the Timer thread.
        dialog.state = RecordingDialog.STATE_PLAYING;// 正在播放
        dialog.elapsedMillis += 1000;
        Message msg;
        // With maxMillis 3000, runs post updates at 1000, 2000 and 3000, then the complete message
        // at 4000.
        if (dialog.elapsedMillis > maxMillis) {// 已经到底了
            msg = dialog.handler.obtainMessage(RecordingDialog.MSG_PLAYBACK_COMPLETE);// 播放完成
        } else {// 更新进度
            msg = dialog.handler.obtainMessage(RecordingDialog.MSG_TIME_UPDATE, dialog.elapsedMillis);
        }
        dialog.handler.sendMessage(msg);
    }
}
