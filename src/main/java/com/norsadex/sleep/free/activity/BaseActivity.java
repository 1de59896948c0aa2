package com.norsadex.sleep.free.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norsadex.sleep.free.CustomApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseActivity extends AppCompatActivity {
    /**
     * Every live screen, in start order. Copy-on-write, so it can be walked from any thread while
     * screens finish.
     */
    public static List<Activity> activities = new CopyOnWriteArrayList<>();
    protected boolean sdkIsPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdkIsPlay = ((CustomApplication) getApplication()).sdkIsPlay;
        activities.add(this);
    }

    @Override
    protected void onDestroy() {
        activities.remove(this);
        super.onDestroy();
    }
}
