package com.minofen.liveness.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer: the check needs the phone held upright. Without an accelerometer, or
 * before its first reading, the phone counts as upright.
 */
public class EnvironmentChecker implements SensorEventListener {
    /** Gravity along the phone's long axis, in m/s², from which it counts as upright. */
    private static final float UPRIGHT_GRAVITY = 6f;

    private final SensorManager sensorManager;
    private volatile float gravityY = SensorManager.GRAVITY_EARTH;

    public EnvironmentChecker(Activity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /** The phone is held upright. */
    public boolean isEnvironmentOk() {
        return gravityY >= UPRIGHT_GRAVITY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        gravityY = event.values[1];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void release() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }
}
