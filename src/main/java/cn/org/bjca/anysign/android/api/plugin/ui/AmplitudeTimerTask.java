/*
 * Drives the recording feedback for RecordingDialog. Each run, scheduled every 10 ms, adds 10 to
 * the dialog's elapsed counter. Every 100 ms it also refreshes a smoothed amplitude from the
 * RecordController. It posts amplitude, time or limit messages to the dialog's handler, which
 * applies them on the handler's thread.
 */
package cn.org.bjca.anysign.android.api.plugin.ui;

import android.os.Message;

import java.util.TimerTask;

/**
 *
 * 录音计时任务，采样振幅并更新录音时间
 *
 */
 final class AmplitudeTimerTask extends TimerTask {

    /**
     * Target level of the previous 100 ms sample, which the next interpolation starts from.
     */
    private float lastLevel = 0.0f;
    private float level = 0.0f;
    private float step = 0;

    private RecordingDialog dialog;
    private final int maxDurationMillis;

    AmplitudeTimerTask(RecordingDialog dialog, int maxDurationMillis) {
        this.dialog = dialog;
        this.maxDurationMillis = maxDurationMillis;
    }

    @Override
    public final void run() {
        // Runs every 10 ms on the Timer thread.
        dialog.state = RecordingDialog.STATE_RECORDING;// 正在录音
        dialog.elapsedMillis += 10;
        //每经过100ms采样一次，平滑处理，重采样波形变化
        if (dialog.elapsedMillis % 100 == 0) {
            level = dialog.recordController.getMaxAmplitude();
            if (level > 1) {
                // Example: a raw amplitude of 10000 gives 80, then 80/110 ≈ 0.727. A raw 1000
                // gives 60, which lies in (0, 65) and becomes 0.2325. A raw 100000 gives 100,
                // which is capped at 0.8325.
                level = (float) (20 * Math.log10(level));
            }

            if (level < 65 && level > 0) {
                level = 0.2325F;
            } else {
                level = Math.min(level / 110.0f, 0.8325F);
            }

            // 计算波形变化的梯度step系数和最后的振幅
            step = (level - lastLevel) / 10;
            float target = level;
            // Restarts from the old target so that ten additions of step land on the new target by
            // the next sample.
            level = lastLevel;
            lastLevel = target;
        }
        // 依次将多个幅值绘制，以消除波形跳变
        level = level + step;
        Message msg = dialog.handler.obtainMessage(RecordingDialog.MSG_AMPLITUDE, level);// 振幅采样
        dialog.handler.sendMessage(msg);
        // 每间隔1s进行一次录音时间数据采样
        if (dialog.elapsedMillis % 1000 == 0) {
            // 已经达到最大录音时长，通知界面回调
            if (dialog.elapsedMillis > maxDurationMillis) {
                Message limitMsg = dialog.handler.obtainMessage(RecordingDialog.MSG_RECORD_LIMIT);// 录音超时
                dialog.handler.sendMessage(limitMsg);
            } else {
                // 更新录音时间
                msg = dialog.handler.obtainMessage(RecordingDialog.MSG_TIME_UPDATE,dialog.elapsedMillis);
                dialog.handler.sendMessage(msg);
            }
        }
    }
}
