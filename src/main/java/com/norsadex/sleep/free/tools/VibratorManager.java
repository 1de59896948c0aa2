package com.norsadex.sleep.free.tools;

import android.content.Context;
import android.os.Vibrator;

//全局震动设置
public class VibratorManager {
    Vibrator vibrate ;

    public VibratorManager(Context context) {
        vibrate = (Vibrator) context.getApplicationContext().getSystemService(context.VIBRATOR_SERVICE);
    }
    public void start(){
        // Pattern {500, 500} with repeat index 0 waits 500 ms, vibrates 500 ms, and loops from the
        // start until cancel() is called.
        vibrate.vibrate(new long[]{500, 500}, 0);
    }
    public void  cancel(){
        vibrate.cancel();
    }

}
