/*
 * Turns phone call state changes into call events for a CallStateListener. The first phone-state
 * broadcast a receiver gets registers a PhoneCallStateListener with TelephonyManager. From then on
 * the system calls onCallStateChanged, which compares the new state with the previous one and
 * reports incoming, connected, outgoing and hang-up transitions. The previous state and the call
 * direction are static fields shared by every instance.
 */
package com.dallelix.insurance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneStateReciver extends BroadcastReceiver {

    private static final String TAG = PhoneStateReciver.class.getName();

    /**
     * Static, so every receiver instance and every listener read and write the same values; each
     * constructor call resets both states to idle.
     */
    private static int previousState;
    private static int currentState;
    /**
     * Direction of the current call: set true on idle to ringing and false on idle to offhook,
     * then read on offhook to idle to choose between the incoming and outgoing hang-up codes.
     */
    private static boolean incomingCall;

    private CallStateListener listener;

    /**
     * Null until the first phone-state broadcast, which creates and registers it.
     */
    private PhoneCallStateListener phoneListener;

    public PhoneStateReciver(CallStateListener listener) {
        this.listener = listener;
        currentState = TelephonyManager.CALL_STATE_IDLE;
        previousState = TelephonyManager.CALL_STATE_IDLE;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.i(TAG, intent.getAction());
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            // Each receiver registers its listener once. All listeners read and write the
            // same static states.
            if (phoneListener == null) {
                phoneListener = new PhoneCallStateListener(listener);
                telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    /**
     * Static nested class, so it holds no reference to the receiver, only the callback it was
     * given.
     */
    static class PhoneCallStateListener extends PhoneStateListener {

        private CallStateListener callback;

        public PhoneCallStateListener(CallStateListener callback) {
            this.callback = callback;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            Log.i(TAG, "onCallStateChanged" + "\t" + " state:"+state + "\t" + "number:" + incomingNumber);
            synchronized (incomingNumber) {
                currentState = state;
                // Mapping: idle→ringing is incoming, ringing→offhook connected, idle→offhook
                // outgoing, offhook→idle hang-up of the outgoing or answered incoming call,
                // ringing→idle incoming hang-up.
                if (previousState == TelephonyManager.CALL_STATE_IDLE && currentState == TelephonyManager.CALL_STATE_RINGING) {
                    //电话打进
                    Log.i(TAG, "电话打进");
                    incomingCall = true;
                    if (callback != null) {
                        callback.onPhoneStateEvent(CallStateListener.CALL_STATE_INCOMING, incomingNumber);
                    }
                }
                // incomingCall stays true from the ringing step, so the later hang-up is reported
                // as IN_HUNGUP; for example idle, ringing, offhook, idle yields INCOMING,
                // CONNECTED, IN_HUNGUP.
                if (previousState == TelephonyManager.CALL_STATE_RINGING && currentState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    //接通电话
                    Log.i(TAG, "接通电话");
                    if (callback != null) {
                        callback.onPhoneStateEvent(CallStateListener.CALL_STATE_CONNECTED, incomingNumber);
                    }
                }
                if (previousState == TelephonyManager.CALL_STATE_IDLE && currentState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    //电话打出
                    Log.i(TAG, "电话打出");
                    incomingCall = false;
                    if (callback != null) {
                        callback.onPhoneStateEvent(CallStateListener.CALL_STATE_OUTGOING, incomingNumber);
                    }
                }
                // For an outgoing call, the sequence idle, offhook, idle yields OUTGOING and then
                // OUT_HUNGUP.
                if (previousState == TelephonyManager.CALL_STATE_OFFHOOK && currentState == TelephonyManager.CALL_STATE_IDLE) {
                    //挂断-打出
                    Log.i(TAG, "挂断-打出");
                    if (callback != null) {
                        callback.onPhoneStateEvent(incomingCall ? CallStateListener.CALL_STATE_IN_HUNGUP
                                : CallStateListener.CALL_STATE_OUT_HUNGUP, incomingNumber);
                    }
                }
                // Covers an incoming call that was never answered; it is reported as IN_HUNGUP
                // without checking incomingCall.
                if (previousState == TelephonyManager.CALL_STATE_RINGING && currentState == TelephonyManager.CALL_STATE_IDLE) {
                    //挂断-打进
                    Log.i(TAG, "挂断-打进");
                    if (callback != null) {
                        callback.onPhoneStateEvent(CallStateListener.CALL_STATE_IN_HUNGUP, incomingNumber);
                    }
                }
                // Stored so that the next callback compares against this state; a repeated state
                // matches none of the pairs and emits nothing.
                previousState = currentState;
            }
        }

    }

    /**
     * Event codes passed to onPhoneStateEvent, together with the number the system supplied with
     * the state change.
     */
    public interface CallStateListener {
        int CALL_STATE_OUT_HUNGUP = 2;//挂断-打出
        int CALL_STATE_IN_HUNGUP = 3;//挂断-打进
        int CALL_STATE_INCOMING = 1;//电话打进
        int CALL_STATE_OUTGOING = 0;//电话打出
        int CALL_STATE_CONNECTED = 4;//接通电话

        /**
         * @param eventType 事件类型，取值为 {@link #CALL_STATE_INCOMING}, {@link #CALL_STATE_OUTGOING}, {@link #CALL_STATE_IN_HUNGUP}, {@link #CALL_STATE_OUT_HUNGUP}, {@link #CALL_STATE_CONNECTED} 之一
         * @param phoneNumber 电话号码
         */
        void onPhoneStateEvent(int eventType, String phoneNumber);
    }

}
