/*
 * Reacts to recognition results posted for the panel: 1 is success, 2 is no network, and 3 is
 * rejected handwriting. On success it closes the progress dialog, notifies the signing view,
 * interrupts a live worker and confirms the panel. Both failure cases show a toast, clear the
 * signing view and close the progress dialog. Case 3 also stops the worker.
 */
package cn.org.bjca.anysign.android.api.core;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;

class OcrResultHandler extends Handler {

	OcrResultHandler(final SignDialogImpl panel) {
		this.panel = panel;
	}

	final SignDialogImpl panel;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			if (panel.progressDialog != null) {
				panel.progressDialog.cancel();
				panel.progressDialog = null;
			}
			panel.singleView.onRecognitionSuccess();
			// worker is set to null only when it was still alive; a worker that has already
			// finished stays referenced.
			if (panel.worker.isAlive()) {
				panel.worker.interrupt();
				panel.worker = null;
			}
			panel.confirm();
			break;
		case 2:
			Toast.makeText(panel.context.getApplicationContext(),
					"当前没有可用网络无法识别！", Toast.LENGTH_LONG).show();
			if (panel.singleView != null) {
				panel.singleView.clear();
			} else {
				AnySignLogger.i("Notice no internet , the touch_view is null object");
			}
			if (panel.progressDialog != null) {
				panel.progressDialog.cancel();
				panel.progressDialog = null;
			}
			break;
		case 3:
			// An alertStr of "-1" is replaced by a fixed message; any other value is shown as
			// given.
			Toast.makeText(
					panel.context.getApplicationContext(),
					panel.alertStr.equals("-1") ? "书写不正确！"
							: panel.alertStr, Toast.LENGTH_LONG).show();

			if (panel.singleView != null) {
				panel.singleView.clear();
			} else {
				AnySignLogger
						.i("Ocr is unsuccessful , the touch_view is null object");
			}

			if (panel.worker.isAlive()) {
				panel.worker.interrupt();
				panel.worker = null;
			}
			if (panel.progressDialog != null) {
				panel.progressDialog.cancel();
				panel.progressDialog = null;
			}
			break;
		default:
			break;
		}
	}
}
