/*
 * Forwards updates from the right canvas panel to the dialog's superHandler as message 1, carrying
 * a BitmapEntry tagged 2 with that panel's current content.
 */
package cn.org.bjca.anysign.android.api.core;

import android.os.Message;

import cn.org.bjca.anysign.android.api.core.UI.CanvasPanel;

class SecondPageCallback implements CanvasPanel.OnUpdateListener {

	final SignDialogImpl page;

	SecondPageCallback(SignDialogImpl page) {
		this.page = page;
	}

	@Override
	public void onUpdate() {
		Message msg = page.superHandler.obtainMessage();
		msg.what = 1;
		msg.obj = page.new BitmapEntry(2, page.singleView_rig.getContent());
		page.superHandler.sendMessage(msg);
	}

}
