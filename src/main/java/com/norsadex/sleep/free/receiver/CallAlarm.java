/*
 * Fired for a scheduled alarm, it reads the alarm id from the intent's "id" extra, loads the
 * stored alarm and opens the wake-up screen for it as a live alarm rather than a preview.
 */
package com.norsadex.sleep.free.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norsadex.sleep.free.activity.WakeupActivity;
import com.norsadex.sleep.free.model.AlarmClock;
import com.norsadex.sleep.free.tools.CustomSharedPreferences;

public class CallAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String alarmId = intent.getStringExtra("id");
        CustomSharedPreferences customSharedPreferences = CustomSharedPreferences.newInstance(context);
        AlarmClock alarmClock = customSharedPreferences.getAlarm(alarmId);
        Intent i = new Intent();
        if (alarmClock.isGeneral()) {
        }
        i.setClass(context, WakeupActivity.class);
        // Starting an activity from a broadcast receiver's context requires
        // FLAG_ACTIVITY_NEW_TASK.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("id", alarmId);
        i.putExtra("preview", false);
        context.startActivity(i);
    }

}
