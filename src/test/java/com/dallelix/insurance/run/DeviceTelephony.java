package com.dallelix.insurance.run;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The phone's call state as a device tells it (Robolectric keeps one for each TelephonyManager and
 * tells no number but a ringing one): one state for the whole phone, told to the call-state
 * listeners of every TelephonyManager with the number a device gives an app that may not read the
 * call log, "".
 */
@Implements(TelephonyManager.class)
public class DeviceTelephony extends ShadowTelephonyManager {

    private static final Set<PhoneStateListener> CALL_LISTENERS = new LinkedHashSet<>();
    private static int callState = TelephonyManager.CALL_STATE_IDLE;

    /** The phone goes to that call state, as when a call is placed or hung up. */
    public static void setPhoneCallState(int state) {
        callState = state;
        for (PhoneStateListener listener : new ArrayList<>(CALL_LISTENERS)) {
            listener.onCallStateChanged(state, "");
        }
    }

    @Implementation
    @Override
    protected void listen(PhoneStateListener listener, int events) {
        super.listen(listener, events & ~PhoneStateListener.LISTEN_CALL_STATE);
        if ((events & PhoneStateListener.LISTEN_CALL_STATE) == 0) {
            CALL_LISTENERS.remove(listener);
        } else if (CALL_LISTENERS.add(listener)) {
            listener.onCallStateChanged(callState, "");
        }
    }

    @Implementation
    @Override
    protected int getCallState() {
        return callState;
    }

    @Resetter
    public static void reset() {
        ShadowTelephonyManager.reset();
        CALL_LISTENERS.clear();
        callState = TelephonyManager.CALL_STATE_IDLE;
    }
}
