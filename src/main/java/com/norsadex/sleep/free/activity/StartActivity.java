/*
 * Splash screen that waits one second on a background thread, then opens either the guide or the
 * main screen and closes itself. A saved flag chooses the target: the guide is opened only while
 * the flag is false.
 */
package com.norsadex.sleep.free.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norsadex.sleep.free.tools.CustomSharedPreferences;

public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is read once, before the thread starts, and the thread uses that captured
        // value.
        boolean firstLogin = CustomSharedPreferences.newInstance(this).getFirstLogin();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    // On the first launch the flag is false, so the guide is shown and the flag is
                    // set to true. Every later launch goes straight to the main screen.
                    if (!firstLogin) {
                        toGuide();
                        CustomSharedPreferences.newInstance(StartActivity.this).putFirstLogin(true);
                    } else {
                        toHome();
                    }
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void toHome() {
        MainActivity.startActivity(this);
    }

    private void toGuide() {
        GuideActivity.startActivity(this);
    }
}
