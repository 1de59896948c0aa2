/*
 * Shows a full-screen ring over the lock screen, with the current time and date, when a timer
 * ends. onCreate reads the track from the "music" extra, binds MediaPlayerService with action
 * "timing_creat" and registers WakeLockReceiver for screen-off and close-system-dialogs
 * broadcasts. Once the binding connects, the service plays that track and the phone vibrates in a
 * loop. The get-up button stops both and finishes, the back key is swallowed, and onDestroy stops
 * whatever still runs, then unregisters the receiver and unbinds.
 */
package com.norsadex.sleep.free.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.receiver.WakeLockReceiver;
import com.norsadex.sleep.free.service.MediaPlayerService;
import com.norsadex.sleep.free.tools.CustomSharedPreferences;
import com.norsadex.sleep.free.tools.FontPlay;
import com.norsadex.sleep.free.tools.ThemeColorManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 定时关闭提醒界面：播放音乐并持续震动，点击按钮后停止并关闭界面
 */

public class TimingCloseActivity extends BaseActivity {

    TextView tvTime;
    TextView tvTime2;
    TextView tvTime3;

    TextView tvRespite;
    TextView tvGetUp;
    TextView tvDaojishi;

    /**
     * Filled by initState before initView reads them: time is hours:minutes, time2 is AM or PM and
     * stays null in 24-hour mode, and time3 is the date.
     */
    String time;
    String time2;
    String time3;

    boolean is24;

    /**
     * Null until onServiceConnected assigns it, and null again after a disconnect; each later use
     * checks for null first.
     */
    public MediaPlayerService mediaPlayerService;

    WakeLockReceiver wakeLockReceiver;

    /**
     * Null until startVibrate(0) runs, which happens only after the service has connected.
     */
    Vibrator vibrate;

    Typeface typeface;
    Typeface typeface2;
    Typeface typeface3;

    String music;

    /**
     * Starts this screen with the track to play under the "music" extra; onCreate keeps it for the
     * service to play once bound.
     */
    public static void startActivity(Context context, String music) {
        Intent intent = new Intent(context, TimingCloseActivity.class);
        intent.putExtra("music", music);
        context.startActivity(intent);
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mediaPlayerService = ((MediaPlayerService.MediaBinder) service).getService();
            // The track was read from the intent before bindService was called, so it is already
            // set when this callback runs.
            mediaPlayerService.creatMediaPlay("timing_creat", music);

            // Vibration starts here rather than in onCreate, so sound and vibration begin
            // together.
            startVibrate(0);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mediaPlayerService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window win = getWindow();
        // 在锁屏上显示并解除锁屏
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // 点亮屏幕并保持常亮
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_timing_close);
        typeface = new FontPlay(this, getString(R.string.font_bold)).getTypeface();
        typeface2 = new FontPlay(this, getString(R.string.font_medium)).getTypeface();
        typeface3 = new FontPlay(this, getString(R.string.font_regular)).getTypeface();
        music = getIntent().getStringExtra("music");

        Intent intent = new Intent(this, MediaPlayerService.class);
        intent.setAction("timing_creat");
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);

        //注册系统广播
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        wakeLockReceiver = new WakeLockReceiver();
        registerReceiver(wakeLockReceiver, intentFilter);

        initState();
        initView();


    }

    /**
     * Only type 0 has an effect. The pattern {500, 500} means wait 500 ms, then vibrate 500 ms;
     * repeat index 0 loops back to the start, so it pulses once a second until cancel() is called.
     */
    public void startVibrate(int type) {
        if (type == 0) {
            vibrate = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            long[] pattern = {500, 500};
            vibrate.vibrate(pattern, 0);
        }
    }


    private void initView() {
        tvTime = findViewById(R.id.tv_time);
        tvTime.setText(time);
        tvTime2 = findViewById(R.id.tv_time2);
        tvTime2.setText(time2);
        // In 24-hour mode time2 was never set, so the AM/PM view is hidden instead of showing an
        // empty label.
        if (is24) {
            tvTime2.setVisibility(View.GONE);
        }
        tvTime3 = findViewById(R.id.tv_time3);
        tvTime3.setText(time3);
        tvTime.setTypeface(typeface2);
        tvTime2.setTypeface(typeface2);
        tvTime3.setTypeface(typeface3);

        tvRespite = findViewById(R.id.tv_respite);
        tvGetUp = findViewById(R.id.tv_get_up);
        tvGetUp.setBackgroundDrawable(getResources().getDrawable(new ThemeColorManager(this).getSleepBgmSelectNo()));
        tvGetUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields used here are assigned in onServiceConnected, so they are null
                // until the binding has completed.
                if (mediaPlayerService != null) {
                    mediaPlayerService.stopMediaPlay();
                }
                if (vibrate != null) {
                    vibrate.cancel();
                }
                finish();
            }
        });
        tvRespite.setTypeface(typeface);
        tvGetUp.setTypeface(typeface);

    }

    /**
     * Takes the clock once, so the shown time does not advance while the screen stays open.
     */
    private void initState() {
        //得到当前时间
        is24 = CustomSharedPreferences.newInstance(this).getIs24();
        Calendar calendar = Calendar.getInstance();
        StringBuffer sb = new StringBuffer();
        if (is24) {
            int h = calendar.get(Calendar.HOUR_OF_DAY);
            sb.append(stringFormat(h) + ":");
            int m = calendar.get(Calendar.MINUTE);
            sb.append(stringFormat(m));
            time = sb.toString();
        } else {
            int h = calendar.get(Calendar.HOUR);
            // Calendar.HOUR is 0 for both midnight and noon, so 0 becomes 12: at 00:07 this builds
            // "12:07" with "AM", and at 12:07 it builds "12:07" with "PM".
            if (h == 0) {
                h = 12;
            }
            sb.append(stringFormat(h) + ":");
            int m = calendar.get(Calendar.MINUTE);
            sb.append(stringFormat(m));
            time = sb.toString();
            int apm = calendar.get(Calendar.AM_PM);
            if (apm == 0) {
                time2 = "AM";
            } else {
                time2 = "PM";
            }
        }

        //得到日期
        Date date = new Date();
        // Formats today as a four-digit year, month and day joined by hyphens.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        time3 = simpleDateFormat.format(date);

    }

    /**
     * Pads to two digits: 7 gives "07", 12 gives "12".
     */
    private String stringFormat(int i) {
        if (i < 10) {
            return "0" + i;
        }
        return "" + i;
    }



    /**
     * 捕捉back
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns true without calling super, so it cannot close the ring; only the button or
        // destroying the screen stops it. Every other key gets default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wakeLockReceiver);
        // The ring ends with the screen, however it is closed; a recreated screen starts it again.
        if (vibrate != null) {
            vibrate.cancel();
        }
        if (mediaPlayerService != null) {
            mediaPlayerService.stopMediaPlay();
        }
        // The binding made in onCreate is released whether or not it ever connected.
        unbindService(serviceConnection);


    }
}
