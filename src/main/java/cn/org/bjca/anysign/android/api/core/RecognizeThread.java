/*
 * Background thread that calls the recognizer with the stroke-point record and the expected
 * character. It stores the reply on the reader and then posts result 1 to resultHandler for "0",
 * or result 3 for any other reply.
 */
package cn.org.bjca.anysign.android.api.core;

class RecognizeThread extends Thread {
    final InputHandler inputHandler;

    private final StringBuilder builder;

    private final String digit;

    RecognizeThread(InputHandler inputHandler, StringBuilder builder, String digit) {
        this.inputHandler = inputHandler;
        this.builder = builder;
        this.digit = digit;
    }

    @Override
    public void run() {
        // The reply is stored before posting because ResultHandler's code 3 reads recognizeResult.
        inputHandler.classIdReader.recognizeResult = ConfigHolder.getInstance().recognize(this.builder, this.digit);
        if (inputHandler.classIdReader.recognizeResult.equals("0")) {
            inputHandler.classIdReader.resultHandler.sendEmptyMessage(1);
        } else {
            inputHandler.classIdReader.resultHandler.sendEmptyMessage(3);
        }
    }
}
