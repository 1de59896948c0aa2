/*
 * Starts and stops endless vibration through the system Vibrator: start waits 500 ms, vibrates for
 * 500 ms and repeats from the start of the pattern until cancel is called.
 */
package com.norsadex.sleep.free.tools;

import android.content.Context;
import android.os.Vibrator;

//全局震动设置
public class VibratorManager {
    Vibrator vibrator ;

    public VibratorManager(Context context) {
        vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }
    public void start(){
        vibrator.vibrate(new long[]{500, 500}, 0);
    }
    public void  cancel(){
        vibrator.cancel();
    }

}
