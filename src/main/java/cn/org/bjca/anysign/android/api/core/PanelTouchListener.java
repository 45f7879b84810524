/*
 * Handles touches on the panel's OK, cancel and clear buttons, acting only on ACTION_UP. OK marks
 * the panel confirmed and finishes with the collected points. Cancel finishes the activity and
 * then notifies the listener. Clear undoes the latest entry by dropping the newest track segment,
 * track string and thumbnail.
 */
package cn.org.bjca.anysign.android.api.core;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class PanelTouchListener implements View.OnTouchListener {

	PanelTouchListener(final SignDialogImpl panel, final Button okButton, final Button cancelButton) {
		this.panel = panel;
		this.okButton = okButton;
		this.cancelButton = cancelButton;
	}

	final SignDialogImpl panel;
	private final Button okButton;
	private final Button cancelButton;

	@Override
	public boolean onTouch(View sender, MotionEvent event) {
		if (sender.equals(okButton)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				panel.confirmed = true;
				panel.finishWithPoints();
				return false;
			}
		} else if (sender.equals(cancelButton)) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				panel.finishActivity();
				if (panel.listener != null) {
					panel.listener.onCancel();
				}
			}
		}

		else if (sender.equals(panel.imgBtnClear)) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				// Each list is trimmed only when it is not empty, so pressing clear with nothing
				// stored does nothing. The three lists shrink independently of each other.
				if (panel.lstTrackSegment.size() > 0) {
					panel.lstTrackSegment.remove(panel.lstTrackSegment.size() - 1);
				}

				if (panel.strTracks.size() > 0) {
					panel.strTracks.remove(panel.strTracks.size() - 1);
				}

				if (panel.bitmapLists.size() > 0) {
					panel.bitmapLists.remove(panel.bitmapLists.size() - 1);
					panel.thumbAdapter.notifyDataSetChanged();

				}
				return false;
			}
		}else {
			return false;
		}
		// Returning true consumes the event. On OK and clear ACTION_UP the method returns false,
		// so the button's own touch handling still sees the release. Unknown senders also get
		// false.
		return true;
	}

}
