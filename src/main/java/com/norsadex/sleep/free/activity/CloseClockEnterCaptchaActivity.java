/*
 * Shows a lock-screen alarm dismissal screen that asks the user to type an eight-character code
 * drawn at random. onCreate reads the AlarmClock and a preview flag from the launching intent; in
 * real mode it closes the alarm through ClockManager and stores its play flag with closeClock type
 * 5 before anything else. It then binds MediaPlayerService and registers a callback that snoozes
 * or closes the alarm when the service timer ends. Typed text is upper-cased and compared with the
 * code on every edit and when the keyboard's search action fires; a match runs closeClock type 1,
 * or in preview just stops sound and leaves. Back is swallowed in real mode, and onDestroy stores
 * the alarm again if no closeClock of another type has run.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import com.norsadex.sleep.free.tools.ThemeColorManager;
import com.norsadex.sleep.free.tools.ToastManager;

import java.util.Random;

/**
 * 输入验证码关闭闹钟
 */
public class CloseClockEnterCaptchaActivity extends BaseActivity {

    ServiceConnection serviceConnection;
    WakeLockReceiver wakeLockReceiver;
    AlarmClock alarmClock;
    ClockManager clockManager;
    int clockTime;
    /**
     * Snooze limit from preferences, compared with alarmClock.getCount() in the service callback.
     */
    int clockCount;
    MediaPlayerService mediaPlayerService;
    /**
     * Code alphabet of 34 symbols with no 0 or O; all letters are upper case, which is why input
     * is upper-cased before comparing.
     */
    String[] strings = {"1","2","3","4","5","6","7","8","9","A","B","C","D","E","F"
            ,"J","H","I","G","K","L","M","N","P","Q","R","S","T","U","V","W","X","Y","Z"};

    /**
     * Eight-character code built in onCreate; the comparisons check it for null first.
     */
    String captcha;
    TextView tv,tvButtom;
    View view;
    EditText et;

    /**
     * True from onCreate until closeClock runs with a type other than 5; onDestroy reads it to
     * detect a close without dismissal.
     */
    boolean isYiChangClose;
    /**
     * Preview mode from the "preview" extra; closeClock is never called in this mode.
     */
    boolean isTryPlay = false;

    /**
     * @param context
     * @param alarmClock
     * @param isPlay true 试听
     */
    public static void startActivity(Context context,AlarmClock alarmClock,boolean isPlay){
        Intent intent = new Intent(context,CloseClockEnterCaptchaActivity.class);
        intent.putExtra("alarmClock",alarmClock);
        intent.putExtra("preview",isPlay);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);//解锁
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);//这个id窗口始终显示在keyguard屏幕上
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);//点亮屏幕
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//警报的时 屏幕会保持常亮

        setContentView(R.layout.activity_close_clock_enter_captcha);
        isYiChangClose = true;
        clockTime = CustomSharedPreferences.newInstance(this).getClockTime();
        clockCount = CustomSharedPreferences.newInstance(this).getClockCount();
        Intent intent = getIntent();
        isTryPlay = intent.getBooleanExtra("preview",false);
        alarmClock = (AlarmClock) intent.getSerializableExtra("alarmClock");
        clockManager = new ClockManager(this,alarmClock);
        // Type 5 here stores the play flag right away without clearing isYiChangClose. If
        // ClockSetFlagManager says not to show, type 4 sets the flag and finishes; in this class
        // type 4 writes nothing to preferences, so the type 5 store just above is what keeps the
        // play flag. The return skips binding and view setup.
        if (!isTryPlay){
            clockManager.closeClock(true);
            closeClock(5,0,false);
            ClockSetFlagManager clockSetFlagManager =  new ClockSetFlagManager(this,alarmClock.getId());
            if (!clockSetFlagManager.isShow()){
                closeClock(4,0,false);
                return;
            }
        }

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MediaPlayerService.MediaBinder mediaBinder = (MediaPlayerService.MediaBinder) service;
                mediaPlayerService = mediaBinder.getService();
                if (!isTryPlay){
                    // Only real mode reacts to the timer end. With clockCount 3, a stored count of
                    // 1 becomes 2 and type 2 calls setting5Min; a count already at 3 goes to type
                    // 3 and is reset to 0. Sound is stopped only when min_isStart is false.
                    mediaPlayerService.setMinThreadChange(new MediaPlayerService.MinThreadChange() {
                        @Override
                        public void isCancel() {
                            int count = alarmClock.getCount();
                            if (count < clockCount){
                                count++;
                                closeClock(2,count,!mediaPlayerService.min_isStart);
                            }else {
                                closeClock(3,0,!mediaPlayerService.min_isStart);
                            }
                        }
                    });
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mediaPlayerService = null;
            }
        };
        Intent intent2 = new Intent(this,MediaPlayerService.class);
        // The "clock_creat" action travels to MediaPlayerService with the bind, and
        // BIND_AUTO_CREATE creates the service if needed.
        intent2.setAction("clock_creat");
        bindService(intent2, serviceConnection, BIND_AUTO_CREATE);

        // Eight independent picks with repetition from the alphabet; a fresh code is made each
        // time onCreate runs this far.
        Random random = new Random();
        int num = strings.length;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 8; i++) {
            sb.append(strings[random.nextInt(num)]);
        }

        captcha = sb.toString();

        initView();
    }

    private void initView() {
        tv = findViewById(R.id.tv);
        tvButtom = findViewById(R.id.tv_buttom);
        Typeface typeface = new FontPlay(this, "fonts/Roboto-Bold.ttf").getTypeface();
        tv.setTypeface(typeface);
        tvButtom.setTypeface(typeface);
        tv.setText(captcha);

        et = findViewById(R.id.et);
        // The keyboard's search action runs ok(); returning false leaves the event to the default
        // editor handling.
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    ok();
                }
                return false;
            }
        });
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Dismisses as soon as the text matches, with no key press, and a mismatch shows
                // nothing. Example: typing "k3za9qhb" against the code "K3ZA9QHB" matches after
                // upper-casing.
                if (captcha != null && s != null && s.toString().toUpperCase().equals(captcha)){
                    if (!isTryPlay){
                        new FirebaseManager(CloseClockEnterCaptchaActivity.this,getString(R.string.close));
                        new FaceBookManager(CloseClockEnterCaptchaActivity.this,getString(R.string.close));
                        closeClock(1,0,true);
                    }else {
                        stopMusicAndVibrator();
                        toHome();
                    }
                }
            }
        });

        view = findViewById(R.id.view);
        // The theme value is used as a drawable resource id for the background of view.
        int backgroundColor80 = new ThemeColorManager(this).getBackgroundColor80();
        view.setBackgroundDrawable(getResources().getDrawable(backgroundColor80));
    }

    private void ok(){
        String s = et.getText().toString();
        // Same match test as the text watcher, but a wrong entry shows a toast.
        if (captcha != null && s != null && s.toUpperCase().equals(captcha)){
            if (!isTryPlay){
                new FirebaseManager(this,getString(R.string.close));
                new FaceBookManager(this,getString(R.string.close));
                closeClock(1,0,true);
            }else {
                stopMusicAndVibrator();
                toHome();
            }
        }else {
            ToastManager.showToast(this,1,"Please try again");
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Real-mode fallback: type 5 stores the play flag again while count and isYiChangClose
        // stay as they are.
        if (isYiChangClose && !isTryPlay){
            closeClock(5,0,false);
        }
        if (alarmClock != null){
            // The null guards matter because the early return in onCreate never creates
            // serviceConnection.
            if (wakeLockReceiver != null) unregisterReceiver(wakeLockReceiver);
            if (serviceConnection != null) unbindService(serviceConnection);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In real mode Back returns false without calling super.onKeyDown, so the superclass's
        // Back handling is skipped; in preview and for other keys the default handling runs.
        boolean isCancel = false;
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                if (isTryPlay){
                    isCancel = super.onKeyDown(keyCode, event);
                }else {
                    isCancel = false;
                }
                break;
            default:
                isCancel = super.onKeyDown(keyCode, event);
                break;
        }
        return isCancel;
    }

    /**
     *
     * @param type
     * @param isStopMusicVibrator
     * @param count
     * 0：关闭 5分钟
     * 1：关闭
     * 2：次数没有设0 关闭5分钟
     * 3：次数设0  关闭
     * 4：已经触发过一次可以关闭
     * 5: 异常关闭
     */
    public void closeClock(int type,int count,boolean isStopMusicVibrator){
        // Callers choose whether to stop sound; the service callback passes true only when
        // min_isStart is false.
        if (isStopMusicVibrator){
            stopMusicAndVibrator();
        }
        // Every type except 5 writes count into the alarm and clears isYiChangClose, so onDestroy
        // does not store the alarm again.
        if (type != 5){
            alarmClock.setCount(count);
            isYiChangClose = false;
        }
        // Types 0 and 2 call setting5Min and keep play true; types 1, 3, 4 and 5 set play to
        // isRepeat(). Types 0, 1, 2, 3 and 5 save the alarm with putAlarm2; 1, 2 and 3 leave
        // through toHome, 4 only finishes this screen, and 0 and 5 stay open.
        switch (type){
            case 0:
                clockManager.setting5Min();
                alarmClock.setPlay(true);
                CustomSharedPreferences.newInstance(CloseClockEnterCaptchaActivity.this).putAlarm2(alarmClock.getId(),alarmClock);
                //关闭5分钟计时
                mediaPlayerService.minStop();

                break;
            case 1:
                //退出叫醒界面
                if (alarmClock.isRepeat()){
                    alarmClock.setPlay(true);
                }else {
                    alarmClock.setPlay(false);
                }
                CustomSharedPreferences.newInstance(CloseClockEnterCaptchaActivity.this).putAlarm2(alarmClock.getId(),alarmClock);
                //关闭5分钟计时
                mediaPlayerService.minStop();

                toHome();
                break;
            case 2:
                clockManager.setting5Min();
                alarmClock.setPlay(true);
                CustomSharedPreferences.newInstance(CloseClockEnterCaptchaActivity.this).putAlarm2(alarmClock.getId(),alarmClock);
                //退出叫醒界面
                toHome();
                break;
            case 3:
                if (alarmClock.isRepeat()){
                    alarmClock.setPlay(true);
                }else {
                    alarmClock.setPlay(false);
                }
                CustomSharedPreferences.newInstance(CloseClockEnterCaptchaActivity.this).putAlarm2(alarmClock.getId(),alarmClock);
                //退出叫醒界面
                toHome();
                break;
            case 4:
                if (alarmClock.isRepeat()){
                    alarmClock.setPlay(true);
                }else {
                    alarmClock.setPlay(false);
                }
                finish();
                break;
            case 5:
                if (alarmClock.isRepeat()){
                    alarmClock.setPlay(true);
                }else {
                    alarmClock.setPlay(false);
                }
                CustomSharedPreferences.newInstance(CloseClockEnterCaptchaActivity.this).putAlarm2(alarmClock.getId(),alarmClock);

                break;
        }

    }

    public void toHome(){
        //退出叫醒界面
        for (Activity a : BaseActivity.activities){
            if (a instanceof WakeupActivity){
                a.finish();
            }
        }
        finish();

    }

    public void stopMusicAndVibrator(){
        // Both stops go through the ClockManager built in onCreate for this alarm.
        clockManager.stopMusic();
        clockManager.stopVibration();
    }
}
