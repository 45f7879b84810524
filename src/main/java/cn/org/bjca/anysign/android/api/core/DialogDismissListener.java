package cn.org.bjca.anysign.android.api.core;

import android.content.DialogInterface;

/**
 * Dismisses the sign dialog when the dialog interface is dismissed.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {

	DialogDismissListener(final SingleSignDialog core) {
		this.core = core;
	}

	final SingleSignDialog core;

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Keeps the sign dialog's own teardown in step whichever way the window closes.
		core.dismiss();
	}
}
