/*
 * Finishes the signing view's bio data on a worker thread and reports the outcome to
 * normalHandler. It sends 1 when verify returns "0", 2 when ConfigHolder is unavailable, and 3
 * when the data is too short or verification fails.
 */
package cn.org.bjca.anysign.android.api.core;

class SignerCheckThread extends Thread {

	final SignDialogTouchListener owner;

	SignerCheckThread(SignDialogTouchListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		synchronized (this) {
			StringBuilder bio = owner.dialog.singleView
					.getBioData();
			bio.append("-1,");
			bio.append("0,");
			bio.append("-1");
			bio.append(",");
			bio.append("-1");
			// The appended suffix "-1,0,-1,-1" is exactly 10 characters, so a length of 10 or less
			// means no bio data came before it.
			if (bio.length() <= 10) {
				owner.dialog.normalHandler.sendEmptyMessage(3);
				return;
			} else {
				if (!ConfigHolder.getInstance().isAvailable(
						owner.dialog.context)) {
					owner.dialog.normalHandler.sendEmptyMessage(2);
					return;
				}
				owner.dialog.alertStr = ConfigHolder.getInstance()
						.verify(
								bio,
								owner.dialog.sigObj.Signer.UName);
				if (owner.dialog.alertStr.equals("0"))
					owner.dialog.normalHandler.sendEmptyMessage(1);
				else
					owner.dialog.normalHandler.sendEmptyMessage(3);
				return;
			}
		}

	}
}
