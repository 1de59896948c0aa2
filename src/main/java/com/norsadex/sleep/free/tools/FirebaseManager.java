/*
 * Sends one event hit to the application's default Google Analytics tracker during construction,
 * only while sdkIsPlay is true.
 */
package com.norsadex.sleep.free.tools;

import android.content.Context;

import com.norsadex.sleep.free.CustomApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FirebaseManager {
    public FirebaseManager(Context context,String action) {
        if( ((CustomApplication)context.getApplicationContext()).sdkIsPlay) {
            CustomApplication application = (CustomApplication) context.getApplicationContext();
            Tracker mTracker = application.getDefaultTracker();
            // The action string fills both the category and the action of the event.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(action)
                    .setAction(action)
                    .build());
        }
    }
}
