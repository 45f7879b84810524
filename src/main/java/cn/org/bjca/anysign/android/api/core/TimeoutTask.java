package cn.org.bjca.anysign.android.api.core;

import java.util.TimerTask;

/**
 * Fires when handwriting recognition gives no answer in time: marks the reader as timed out,
 * stops the recognition thread and rejects the character (result 3).
 */
class TimeoutTask extends TimerTask {
    final InputHandler inputHandler;

    TimeoutTask(InputHandler inputHandler) {
        this.inputHandler = inputHandler;
    }

    @Override
    public void run() {
        ClassIdReader reader = inputHandler.classIdReader;
        reader.timedOut = true;
        if (reader.recognizeThread != null && reader.recognizeThread.isAlive()) {
            reader.recognizeThread.interrupt();
        }
        reader.resultHandler.sendEmptyMessage(3);
    }
}
