/*
 * Handles recognition results for the single sign dialog: 1 is success, 2 is no network, and 3 is
 * rejected handwriting. On success it closes the progress dialog, notifies touchView, interrupts a
 * live worker thread and confirms. Case 2 shows a no-network toast, clears touchView and closes
 * the dialog. Case 3 shows resultString, or a fixed message when it is "-1". It then clears
 * touchView, stops the worker and closes the dialog.
 */
package cn.org.bjca.anysign.android.api.core;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class RecognitionHandler extends Handler {

	RecognitionHandler(final SingleSignDialog core) {
		this.core = core;
	}

	final SingleSignDialog core;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			if (core.progressDialog != null) {
				core.progressDialog.cancel();
				core.progressDialog = null;
			}

			core.touchView.onRecognitionSuccess();
			if (core.workerThread.isAlive()) {
				core.workerThread.interrupt();
				core.workerThread = null;
			}
			core.confirm();
			break;
		case 2:
			Toast.makeText(core.context.getApplicationContext(), "当前没有可用网络无法识别！", Toast.LENGTH_LONG).show();
			core.touchView.clear();
			if (core.progressDialog != null) {
				core.progressDialog.cancel();
				core.progressDialog = null;
			}
			break;
		case 3:
			Toast.makeText(core.context.getApplicationContext(), core.resultString.equals("-1") ? "书写不正确！" : core.resultString, Toast.LENGTH_LONG).show();
			core.touchView.clear();
			if (core.workerThread.isAlive()) {
				core.workerThread.interrupt();
				core.workerThread = null;
			}
			if (core.progressDialog != null) {
				core.progressDialog.cancel();
				core.progressDialog = null;
			}
			break;
		default:
			break;
		}
	}
}
