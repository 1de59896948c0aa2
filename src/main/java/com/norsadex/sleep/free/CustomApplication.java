package com.norsadex.sleep.free;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class CustomApplication extends Application {
    /**
     * True: ads and analytics run (through their stand-ins).
     */
    public boolean sdkIsPlay = true;
    /**
     * Cleared once the new-version dialog has been shown in this process.
     */
    public boolean versonIsShow = true;
    public String address;
    private long updateTime;
    private Tracker mTracker;

    /**
     * Time of the last weather fetch in this process, 0 when none yet.
     */
    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
        }
        return mTracker;
    }
}
