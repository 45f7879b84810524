/*
 * Forwards updates from the left canvas panel to the dialog's superHandler as message 1, carrying
 * a BitmapEntry tagged 1 with that panel's current content.
 */
package cn.org.bjca.anysign.android.api.core;

import android.os.Message;

import cn.org.bjca.anysign.android.api.core.UI.CanvasPanel;

class FirstPageCallback implements CanvasPanel.OnUpdateListener {

	final SignDialogImpl page;

	FirstPageCallback(SignDialogImpl page) {
		this.page = page;
	}

	@Override
	public void onUpdate() {
		Message msg = page.superHandler.obtainMessage();
		msg.what = 1;
		msg.obj = page.new BitmapEntry(1, page.singleView_left.getContent());
		page.superHandler.sendMessage(msg);
	}
}
