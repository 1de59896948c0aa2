/*
 * Turns screen broadcasts into a status code, 0 for screen off and 1 for any other action, and
 * passes it to the vibration method of whichever of the two activities is the receiving context.
 */
package com.norsadex.sleep.free.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norsadex.sleep.free.activity.TimingCloseActivity;
import com.norsadex.sleep.free.activity.WakeupActivity;

public class WakeLockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int status = 0;
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            status = 0;
        } else {
            status = 1;
        }
        // If the context is neither activity, the broadcast is dropped.
        if (context instanceof WakeupActivity) {
            ((WakeupActivity) context).vibration(status);
        }else if(context instanceof TimingCloseActivity){
            ((TimingCloseActivity) context).startVibrate(status);
        }
    }
}
