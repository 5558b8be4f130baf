/*
 * Keeps one static instance at a time. create registers a new listener at game rate after stopping
 * the previous one. Each reading becomes a g-force magnitude, and any reading at or below
 * threshold resets the count, so only consecutive strong readings fire OnShake. Since threshold
 * and shakeCount are static, updateConfiguration also affects the running instance.
 */
package com.bradetec.kingmo.helper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇动检测（赛马游戏用）：加速度超过 重力 x 灵敏度 的次数达到设定值即为一次摇动
 */
public class ShakeDetector implements SensorEventListener {

    private static ShakeDetector instance;
    /**
     * Measured in units of gravity. A device at rest reads about 1, so a threshold below 1 would
     * fire continuously.
     */
    private static float threshold = 2.5f;
    private static int shakeCount = 1;

    private SensorManager sensorManager;
    private OnShakeListener listener;
    private int count;

    public interface OnShakeListener {
        void OnShake();
    }

    private ShakeDetector(SensorManager sensorManager, OnShakeListener listener) {
        this.sensorManager = sensorManager;
        this.listener = listener;
    }

    /**
     * 开始检测，设备没有加速度传感器时返回 false
     */
    public static boolean create(Context context, OnShakeListener listener) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Returns false here, before stop, so any earlier instance stays registered.
        if (sensor == null) {
            return false;
        }
        stop();
        instance = new ShakeDetector(sm, listener);
        return sm.registerListener(instance, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * @param sensibility 触发的加速度（以重力为单位）
     * @param shakeNumber 连续多少次超过才算一次摇动
     */
    public static void updateConfiguration(float sensibility, int shakeNumber) {
        threshold = sensibility;
        shakeCount = shakeNumber;
    }

    /**
     * Unregisters but keeps the instance reference; destroy also clears it.
     */
    public static void stop() {
        if (instance != null) {
            instance.sensorManager.unregisterListener(instance);
        }
    }

    public static void destroy() {
        stop();
        instance = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // For example, readings of (0, 9.81, 24.5) give about 0, 1.0 and 2.50 g and a magnitude
        // near 2.69, which is above the default 2.5, so with shakeCount 1 it fires at once.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce > threshold) {
            count++;
            if (count >= shakeCount) {
                count = 0;
                listener.OnShake();
            }
        } else {
            count = 0;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
