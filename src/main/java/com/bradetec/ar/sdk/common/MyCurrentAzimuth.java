package com.bradetec.ar.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 由加速度计和地磁传感器算出手机竖屏（摄像头朝前）时的方向，回调
 * onAzimuthChanged(上下倾角, 横滚角, 方位角)：
 * 上下倾角平放为 0、竖直为 -90、屏幕朝下为 ±180；方位角为摄像头所指方向，0～360，正北为 0。
 */
public class MyCurrentAzimuth implements SensorEventListener {

    /** 低通滤波系数，越大越平滑 */
    private static final float ALPHA = 0.85f;

    private SensorManager sensorManager;
    private OnAzimuthChangedListener listener;
    private float[] gravity;
    private float[] geomagnetic;

    public MyCurrentAzimuth(OnAzimuthChangedListener listener, Activity activity) {
        this.listener = listener;
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        if (magnetic != null) {
            sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = filter(event.values, gravity);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = filter(event.values, geomagnetic);
        }
        if (gravity == null || geomagnetic == null) {
            return;
        }
        float[] r = new float[9];
        if (!SensorManager.getRotationMatrix(r, null, gravity, geomagnetic)) {
            return;
        }
        // 摄像头朝前：以设备 z 轴反方向为视线，重新映射坐标系后求方位
        float[] remapped = new float[9];
        SensorManager.remapCoordinateSystem(r, SensorManager.AXIS_X, SensorManager.AXIS_Z, remapped);
        float[] orientation = new float[3];
        SensorManager.getOrientation(remapped, orientation);
        float azimuth = (float) ((Math.toDegrees(orientation[0]) + 360) % 360);
        float pitch = (float) Math.toDegrees(Math.atan2(-gravity[1], gravity[2]));
        float roll = (float) Math.toDegrees(orientation[2]);
        listener.onAzimuthChanged(pitch, roll, azimuth);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private float[] filter(float[] input, float[] output) {
        if (output == null) {
            return input.clone();
        }
        for (int i = 0; i < 3; i++) {
            output[i] = ALPHA * output[i] + (1 - ALPHA) * input[i];
        }
        return output;
    }
}
