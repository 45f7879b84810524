/*
 * Drives the OK, clear and cancel image buttons of the single sign dialog. Each button shows its
 * pressed drawable on ACTION_DOWN and its normal one on ACTION_UP. When OK is released, nothing
 * happens while a photo is in progress, and a toast appears if nothing was signed. Otherwise, if
 * the camera is enabled and initialised, it takes a photo through the camera agent and hands off
 * to PhotoTakenCallback; if not, it confirms at once. Clear empties the touch view, and cancel
 * cancels the dialog.
 */
package cn.org.bjca.anysign.android.api.core;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;

class SingleSignDialogTouchListener implements View.OnTouchListener {

	SingleSignDialogTouchListener(final SingleSignDialog core, final ImageButton okButton, final ConfigManager configManager,
			final Context context, final ImageButton clearButton, final ImageButton cancelButton, final SignDialogAttribute attribute) {
		this.core = core;
		this.okButton = okButton;
		this.manager = configManager;
		this.context = context;
		this.clearButton = clearButton;
		this.cancelButton = cancelButton;
		this.dialogAttribute = attribute;
	}

	final SingleSignDialog core;
	private final ImageButton okButton;
	private final ConfigManager manager;
	private final Context context;
	private final ImageButton clearButton;
	private final ImageButton cancelButton;
	private final SignDialogAttribute dialogAttribute;

	@Override
	public boolean onTouch(View sender, MotionEvent event) {
		if (sender.equals(okButton)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				sender.setBackgroundDrawable(manager.getOKP());
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				sender.setBackgroundDrawable(manager.getOK());
				// previewActive stays true from takePicture until PhotoTakenCallback resets it, so
				// repeated taps cannot start a second capture.
				if (core.previewActive || core.touchView == null) {
					return false;
				}
				if (!core.touchView.hasSignature) {
					Toast toast = Toast.makeText(context, "请输入签名信息", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
					return false;
				}
				// running is set by CameraInitListener from the camera's init result, so a failed
				// init falls back to confirming without a photo.
				if (core.isCameraEnabled() && core.running) {
					core.cameraAgent.takePicture(null, new PhotoTakenCallback(this,
							dialogAttribute, context));
					core.previewActive = true;
				} else {
					core.confirm();
				}
				// Returning false lets the button's own touch handling see the release; the other
				// handled events return true below.
				return false;
			}
		} else if (sender.equals(clearButton)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				sender.setBackgroundDrawable(manager.getClearP());
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				sender.setBackgroundDrawable(manager.getClear());
				if (core.touchView != null) {
					core.touchView.clear();
				}
			}
		} else if (sender.equals(cancelButton)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				sender.setBackgroundDrawable(manager.getCancelP());
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				sender.setBackgroundDrawable(manager.getCancel());
				core.cancel();
			}
		} else {
			return false;
		}
		return true;
	}

}
