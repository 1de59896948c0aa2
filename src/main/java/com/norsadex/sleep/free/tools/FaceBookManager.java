/*
 * Logs one named event with the Facebook SDK's AppEventsLogger during construction, and only while
 * the application's sdkIsPlay flag is true.
 */
package com.norsadex.sleep.free.tools;

import android.content.Context;

import com.norsadex.sleep.free.CustomApplication;
import com.facebook.appevents.AppEventsLogger;

public class FaceBookManager {
    public FaceBookManager(Context context,String action) {
        if( ((CustomApplication)context.getApplicationContext()).sdkIsPlay) {
            AppEventsLogger logger= AppEventsLogger.newLogger(context);
             logger.logEvent(action);
        }
    }
}
