package com.dallelix.insurance.run;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * The phone's dialer (Robolectric has none; TestAppBaseApplication gives it ACTION_DIAL of tel:
 * numbers): a call placed from it goes off hook, then, hung up, back to idle, each told as the
 * phone tells it: to the call-state listeners (DeviceTelephony) and by the phone-state broadcast.
 */
public class DeviceDialer extends Activity {

    /** The user calls the number shown, hangs up and goes back. */
    public void callAndHangUp() {
        callState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
        callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        finish();
    }

    private void callState(int state, String extra) {
        DeviceTelephony.setPhoneCallState(state);
        sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, extra));
        AppRun.idle();
    }
}
