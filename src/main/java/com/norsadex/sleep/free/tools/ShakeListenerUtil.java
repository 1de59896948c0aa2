/*
 * Registers itself for accelerometer events as soon as it is built, and keeps the last accepted
 * reading and its time as a baseline. Each shake it finds raises a running count that is passed to
 * the listener, and stop unregisters this object from the sensor manager.
 */
package com.norsadex.sleep.free.tools;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

/**
 * 这里用的是加速感应器
 * 加速感应器获得的数据是相对设备自身的三维坐标系的加速度值（x,y,z）
 * <p/>
 * 两次采样间隔不少于200毫秒时计算变化率，达到阈值即计为一次摇动
 */

public class ShakeListenerUtil implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor sensor;

    private OnShakeListener onShakeListener;

    public ShakeListenerUtil(Context context) {
        this.context = context;

        // Listening starts here, so events can arrive before setOnShakeListener is called; shakes
        // found before then still raise the count.
        start();

    }
    public void setOnShakeListener(OnShakeListener onShakeListener) {
        this.onShakeListener = onShakeListener;
    }
    public void start() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {//TYPE_ACCELEROMETER
            sensor = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensor != null) {
            // With no accelerometer, nothing is registered and no shake is ever reported.
            // SENSOR_DELAY_GAME delivers samples far more often than every 200 ms, so most events
            // are only logged.
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }


    /**
     * The count is never reset, so it keeps growing for the life of this object.
     */
    int number = 0;//摇动的次数
    long lastTime=0;//上一次摇的时间
    float lastX = 0,lastY=0,lastZ=0;//上次摇一的位置

    Context context;

    @Override
    public void onSensorChanged(SensorEvent event) {
        long  interval=0;
        long nowTime=System.currentTimeMillis();//现在的时间
        float[] values = event.values;
        float x=values[0],y=values[1],z=values[2];//当前位置
        // The first event only records a baseline. interval stays 0, so it is never compared against.
        if(lastTime==0){//第一次摇
            lastTime=nowTime;
          lastX=x; lastY=y;lastZ=z;
        }else{
            interval=(nowTime-lastTime);//两次摇的时间差
        }
        if(interval>=200){// 间隔至少200毫秒
            //公式 v=sqrt((x2-x1)^2+(y2-y1)^2+(z2-z1)^2)*1000/s
            double speed=Math.sqrt(Math.pow(x-lastX,2)+Math.pow(y-lastY,2)+Math.pow(z-lastZ,2))*1000/interval;
            Log.e( "onSensorChanged: ",""+ speed  );
            if(speed>=150){//表示希望的变化率  达到该速率  数组值越大 所需频率越大
                number++;
                Log.e( "onSensorChanged: ", "成功了" );
                if(onShakeListener != null){
                    onShakeListener.onShake(number);
                }
            }
            //重置
            lastTime=nowTime;
          // Only accepted samples move the baseline; samples under 200 ms apart leave it as it
          // was, so the next check measures from the last accepted sample.
          lastX=x; lastY=y;lastZ=z;
        }
        Log.e( "ccc: ",values[0]+";"+values[1]+";"+values[2] );

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    public interface  OnShakeListener {
        void onShake(int number);
    }

}
