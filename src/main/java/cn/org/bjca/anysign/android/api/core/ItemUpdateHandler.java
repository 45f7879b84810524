/*
 * Turns a message that carries a finished signature bitmap into updates on the panel. For message
 * 1, it first saves the sign data of the signing view chosen by the entry's index and clears that
 * view. It then appends the bitmap to the thumbnail list and refreshes the adapter.
 */
package cn.org.bjca.anysign.android.api.core;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

class ItemUpdateHandler extends Handler {

	ItemUpdateHandler(final SignDialogImpl panel) {
		this.panel = panel;
	}

	final SignDialogImpl panel;

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void handleMessage(Message msg) {
		if (msg == null) {
			return;
		}
		if (msg.what == 1) {

			// Index 1 maps to the left view and index 2 to the right. Any other index stores no
			// track segment but still adds the bitmap.
			if (((SignDialogImpl.BitmapEntry) msg.obj).getIndex() == 1) {
				if (panel.singleView_left != null) {
					panel.lstTrackSegment.add(panel.new TrackSegment(
							((SignDialogImpl.BitmapEntry) msg.obj).getIndex(),
							panel.singleView_left.getSignData()));
					panel.singleView_left.clear();
				}
			} else if (((SignDialogImpl.BitmapEntry) msg.obj).getIndex() == 2) {

				if (panel.singleView_rig != null) {
					panel.lstTrackSegment.add(panel.new TrackSegment(
							((SignDialogImpl.BitmapEntry) msg.obj).getIndex(),
							panel.singleView_rig.getSignData()));
					panel.singleView_rig.clear();
				}
			}

			panel.bitmapLists.add(((SignDialogImpl.BitmapEntry) msg.obj).getBitmap());
			panel.thumbAdapter.notifyDataSetChanged();
		}
		super.handleMessage(msg);
	}

}
