/*
 * Shows a full-screen alarm dismissal screen that lights the display over the lock screen and
 * closes the alarm once the phone has been shaken ten times. onCreate reads the alarm and the
 * preview flag from the intent, saves an early abnormal-close state, and checks whether the alarm
 * should still show. It then binds to MediaPlayerService, whose timeout callback either snoozes
 * the alarm or gives it up. onResume attaches a shake listener whose count grows two progress
 * bars, and the tenth shake routes through closeClock. closeClock stores the alarm's count and
 * play state and leaves via toHome; isYiChangClose stays true until a close type other than 5
 * runs, so onDestroy records an abnormal close only when no real close happened.
 */
package com.norsadex.sleep.free.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.model.AlarmClock;
import com.norsadex.sleep.free.receiver.WakeLockReceiver;
import com.norsadex.sleep.free.service.MediaPlayerService;
import com.norsadex.sleep.free.tools.ClockManager;
import com.norsadex.sleep.free.tools.ClockSetFlagManager;
import com.norsadex.sleep.free.tools.CustomSharedPreferences;
import com.norsadex.sleep.free.tools.FaceBookManager;
import com.norsadex.sleep.free.tools.FirebaseManager;
import com.norsadex.sleep.free.tools.FontPlay;
import com.norsadex.sleep.free.tools.ShakeListenerUtil;
import com.norsadex.sleep.free.tools.ThemeColorManager;
import com.norsadex.sleep.free.tools.VibratorManager;

/**
 * 搖動手機關閉鬧鐘
 */
public class CloseClockShakeActivity extends BaseActivity {
    TextView tv_time;
    TextView tv_time2;
    ImageView img_rec;
    ImageView img_cir;
    ImageView img_rec2;
    ImageView img_cir2;
    ImageView img_show2;
    LinearLayout lineParent;

    /**
     * Holds a drawable resource id from ThemeColorManager, applied as the root background in
     * initView.
     */
    int backgroundColor80;
    /**
     * clockCount is the stored snooze limit that the service timeout callback compares against the
     * alarm's current count.
     */
    int clockCount, clockTime;
    ShakeListenerUtil shakeListenerUtil;
    Typeface typeface;
    /**
     * True when launched as a preview; previews skip every closeClock call and only silence the
     * sound.
     */
    boolean isTryPlay = false;
    AlarmClock alarmClock;
    ClockManager clockManager;

    /**
     * 是否為異常關閉
     */
    boolean isYiChangClose;
    ServiceConnection serviceConnection;
    MediaPlayerService mediaPlayerService;
    WakeLockReceiver wakeLockReceiver;

    /**
     * The extra keys "alarmClock" and "preview" must match the keys read back in onCreate.
     */
    public static void startActivity(Context context, AlarmClock alarmClock,boolean preview) {
        Intent intent = new Intent(context, CloseClockShakeActivity.class);
        intent.putExtra("alarmClock", alarmClock);
        intent.putExtra("preview", preview);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh listener is built on every resume, paired with the stop in onPause.
        shakeListenerUtil = new ShakeListenerUtil(this);
        shakeListenerUtil.setOnShakeListener(new ShakeListenerUtil.OnShakeListener() {
            @Override
            public void onShake(int number) {
                // The first shake makes the bars and circles visible before imgUpdate sizes them.
                if (number == 1){
                    img_rec.setVisibility(View.VISIBLE);
                    img_cir.setVisibility(View.VISIBLE);
                    img_rec2.setVisibility(View.VISIBLE);
                    img_cir2.setVisibility(View.VISIBLE);
                }
                imgUpdate(number);
                if (number==10){
                    // Stopping at ten keeps later shakes from closing the alarm a second time.
                    shakeListenerUtil.stop();

                    if (!isTryPlay){
                        new FirebaseManager(CloseClockShakeActivity.this, getString(R.string.close));
                        new FaceBookManager(CloseClockShakeActivity.this, getString(R.string.close));
                        // Type 1 stops ring and vibration, resets the count to 0, stores the play
                        // state by repeat setting, stops the service countdown and leaves.
                        closeClock(1, 0, true);
                    }else {
                        // A preview only silences and leaves, storing nothing.
                        stopMusicAndVibrator();
                        toHome();

                    }



                }

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume registers a new listener, so this one stops sensing here.
        shakeListenerUtil.stop();
    }

    /**
     * Each shake adds one step to both bars, with step = (img_show2 height / 8) * 7 / 10 in
     * integer math; for an 800 px image the step is 70, so ten shakes reach 700 px, seven eighths
     * of the image. A height of 0 before layout leaves the bars at 0.
     */
    public void imgUpdate(int number) {

        ViewGroup.LayoutParams layoutParams = img_rec.getLayoutParams();
        layoutParams.height = ((img_show2.getHeight() / 8) * 7 / 10) * number;
        img_rec.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams layoutParams2 = img_rec2.getLayoutParams();
        layoutParams2.height = ((img_show2.getHeight() / 8) * 7 / 10) * number;
        img_rec2.setLayoutParams(layoutParams2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags show the window over the keyguard, turn the screen on and keep it on while
        // ringing.
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_close_clock_shake);
        typeface = new FontPlay(this, getString(R.string.font_bold)).getTypeface();
        backgroundColor80 = new ThemeColorManager(this).getBackgroundColor80();
        // The close is assumed abnormal until closeClock runs with a type other than 5.
        isYiChangClose = true;
        clockTime = CustomSharedPreferences.newInstance(this).getClockTime();
        clockCount = CustomSharedPreferences.newInstance(this).getClockCount();
        Intent intent = getIntent();
        isTryPlay = intent.getBooleanExtra("preview",false);
        alarmClock = (AlarmClock) intent.getSerializableExtra("alarmClock");//外部傳遞
        clockManager = new ClockManager(this,alarmClock);


        if (!isTryPlay){
            // For a real alarm the play state is stored at once through type 5, which keeps
            // isYiChangClose true.
            clockManager.closeClock(true);
            closeClock(5, 0, false);
            ClockSetFlagManager clockSetFlagManager=new ClockSetFlagManager(this, alarmClock.getId());
        /*內部處理，判斷時間是否已過，即無需要開啟鬧鐘，若有開啟則不設*/
            if (!clockSetFlagManager.isShow()) {
                // Type 4 clears the abnormal flag and finishes; the return skips binding and
                // initView, leaving serviceConnection null so onDestroy does not unbind.
                closeClock(4, 0, false);
                return;
            }
        }

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mediaPlayerService = ((MediaPlayerService.MediaBinder) service).getService();
                if (!isTryPlay){
                    // The service calls isCancel when ringing ends without a dismissal. Below the
                    // limit it snoozes with the count raised by one; otherwise it gives up.
                    // Example: with clockCount 3, a count of 1 calls type 2 with count 2, and a
                    // count of 3 calls type 3. Sound is stopped only when min_isStart is false.
                    mediaPlayerService.setMinThreadChange(new MediaPlayerService.MinThreadChange() {


                        @Override
                        public void isCancel() {
                            int c = alarmClock.getCount();
                            if (c < clockCount) {
                                closeClock(2, ++c, !mediaPlayerService.min_isStart);

                            } else {
                                closeClock(3, 0, !mediaPlayerService.min_isStart);
                            }
                        }
                    });
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Types 0 and 1 of closeClock call minStop on this reference, so they rely on the
                // service still being connected.
                mediaPlayerService = null;
            }
        };
        Intent intentService = new Intent(this, MediaPlayerService.class);
        // The "clock_creat" action is sent with the bind, and BIND_AUTO_CREATE starts the service
        // if it is not running.
        intentService.setAction("clock_creat");
        bindService(intentService, serviceConnection, Context.BIND_AUTO_CREATE);
        initView();
    }

    /**
     * 震动
     */

    public void vibration() {
        // Does nothing when no alarm was passed or the alarm has vibration turned off.
        if (alarmClock == null) return;
        if (alarmClock.isVibration()) {
            new VibratorManager(this).start();
        }
    }

    private void initView() {
        lineParent = findViewById(R.id.line_parent);
        // backgroundColor80 is used as a drawable resource id here, not as a color value.
        lineParent.setBackgroundDrawable(getResources().getDrawable(backgroundColor80));
        tv_time = findViewById(R.id.tv_time);
        tv_time2 = findViewById(R.id.tv_time2);

        img_rec = findViewById(R.id.img_rec);
        img_cir = findViewById(R.id.img_cir);
        img_rec2 = findViewById(R.id.img_rec2);
        img_cir2 = findViewById(R.id.img_cir2);
        img_show2 = findViewById(R.id.img_show2);
        TextView tv_buttom = findViewById(R.id.tv_buttom);
        TextView tv_buttom2 = findViewById(R.id.tv_buttom2);

        tv_buttom.setTypeface(typeface);
        tv_buttom2.setTypeface(typeface);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stores the abnormal-close state only for real alarms that no other close type has
        // handled.
        if (isYiChangClose) {
            if (!isTryPlay)
            closeClock(5, 0, false);
        }
        if (shakeListenerUtil != null) {
            shakeListenerUtil.stop();
        }
        // Without an alarm, the method returns before the receiver and service are released.
        if (alarmClock == null) {
            return;
        }
        if (wakeLockReceiver != null)
            unregisterReceiver(wakeLockReceiver);
        if (serviceConnection != null)
            unbindService(serviceConnection);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // During a real alarm the back key is consumed, so only shaking dismisses it;
                // previews allow normal back handling.
                return isTryPlay?super.onKeyDown(keyCode, event):false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 關閉鬧鐘
     *
     * @param type               1.正常  2.繼續 3.次數不夠 4.時間失效 5.非正常關閉
     * @param count              關閉次數
     * @param isStopMusicVibrator 需要停止鈴聲和震動
     */
    public void closeClock(int type, int count, boolean isStopMusicVibrator) {
        // Sound and vibration are stopped before any state is stored or the screen is left.
        if (isStopMusicVibrator) {
            stopMusicAndVibrator();
        }

        // Type 5 keeps the existing count and leaves the abnormal flag set, so onDestroy repeats
        // the same store.
        if (type != 5) { //非異常關閉時記錄次數
            alarmClock.setCount(count);
            isYiChangClose = false;
        }
        switch (type) {
            // Snoozes with a 5-minute reschedule, marks the alarm as playing, stores it and stops
            // the service countdown, but stays on screen.
            case 0:
                clockManager.setting5Min();
                alarmClock.setPlay(true);
                CustomSharedPreferences.newInstance(this).putAlarm2(alarmClock.getId(), alarmClock);
                mediaPlayerService.minStop();
                break;
            case 1:
                if (alarmClock.isRepeat()) {
                    alarmClock.setPlay(true);
                } else {
                    alarmClock.setPlay(false);
                }
                CustomSharedPreferences.newInstance(this).putAlarm2(alarmClock.getId(), alarmClock);
                mediaPlayerService.minStop();
                toHome();
                break;
            case 2:

                // Snooze after a service timeout: reschedules 5 minutes ahead, keeps the alarm
                // playing, stores it and leaves.
                clockManager.setting5Min();
                alarmClock.setPlay(true);
                CustomSharedPreferences.newInstance(this).putAlarm2(alarmClock.getId(), alarmClock);
                toHome();
                break;
            case 3:
                // The limit is reached, so repeating alarms stay active and one-time alarms are
                // turned off before storing.
                if (alarmClock.isRepeat()) {
                    alarmClock.setPlay(true);
                } else {
                    alarmClock.setPlay(false);
                }
                CustomSharedPreferences.newInstance(this).putAlarm2(alarmClock.getId(), alarmClock);
                toHome();
                break;
            case 4:
                // Only the in-memory alarm changes here; nothing is written to preferences before
                // finishing.
                if (alarmClock.isRepeat()) {
                    alarmClock.setPlay(true);
                } else {
                    alarmClock.setPlay(false);
                }
                finish();
                break;
            case 5:
                if (alarmClock.isRepeat()) {
                    alarmClock.setPlay(true);
                } else {
                    alarmClock.setPlay(false);
                }
                CustomSharedPreferences.newInstance(this).putAlarm2(alarmClock.getId(), alarmClock);
                break;
            default:
                break;
        }

    }

    public void toHome() {
        // activities is inherited from BaseActivity; every open WakeupActivity is finished before
        // this screen closes.
        for (Activity activity : activities) {
            if (activity instanceof WakeupActivity) {  //關閉喚醒界面
                activity.finish();
            }
        }
        finish();
    }


    /**
     * 停止铃声和震动
     */
    public void stopMusicAndVibrator() {
        // Both stops go through ClockManager, which was built with this alarm in onCreate.
        clockManager.stopMusic();
        clockManager.stopVibration();
    }
}
