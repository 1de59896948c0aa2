/*
 * Shows a lock-screen alarm dismissal screen where the user must key in the answer to a randomly
 * picked arithmetic question on a digit pad. onCreate reads the AlarmClock and a preview flag from
 * the launching intent. In real mode it closes the alarm through ClockManager, binds
 * MediaPlayerService and registers a callback that snoozes or closes the alarm when the service
 * reports its timer ended. Real-mode exits go through closeClock, which writes the alarm's count
 * and play flag via CustomSharedPreferences before finishing. isYiChangClose stays true until a
 * closeClock of a type other than 5 runs, so onDestroy can still store the alarm if the screen
 * goes away without a dismissal. Preview mode never calls closeClock: a right answer only stops
 * sound and vibration and leaves.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.norsadex.sleep.free.tools.VibratorManager;

import java.util.Random;

public class CloseClockCountActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Drawable resource id from ThemeColorManager, set as the background of lineParent in
     * initView.
     */
    int backgroundColor80;
    LinearLayout lineParent;
    RelativeLayout rela_ok;

    TextView tv_time;
    TextView tv_time2;
    TextView tv_show;
    TextView tv_result;
    TextView tv_buttom;
    TextView tv_buttom2;

    TextView tv_0;
    TextView tv_1;
    TextView tv_2;
    TextView tv_3;
    TextView tv_4;
    TextView tv_5;
    TextView tv_6;
    TextView tv_7;
    TextView tv_8;
    TextView tv_9;
    TextView tv_ac;

    ServiceConnection serviceConnection;
    WakeLockReceiver wakeLockReceiver;
    AlarmClock alarmClock;
    ClockManager clockManager;
    int clockTime;
    /**
     * Snooze limit read from preferences; the service callback compares alarmClock.getCount()
     * against it to choose between type 2 and type 3.
     */
    int clockCount;
    Typeface typeface;
    MediaPlayerService mediaPlayerService;
    /**
     * results holds the expected answer for subjects at the same index, so both arrays must keep
     * the same length and order.
     */
    String[] subjects = {"1+1-2=","3*4-2="};
    String[] results = {"0","10"};

    /**
     * Index into subjects and results, picked once in onCreate through randomInt.
     */
    int select = 0;
    /**
     * True from onCreate until closeClock runs with a type other than 5; onDestroy reads it to
     * detect a close without dismissal.
     */
    boolean isYiChangClose;
    /**
     * Preview mode from the "preview" extra: the alarm is never closed, snoozed or stored.
     */
    boolean isTryPlay = false;

    /**
     * @param context
     * @param alarmClock
     * @param isPlay  true 试听 false 正式
     */
    public static void startActivity(Context context,AlarmClock alarmClock,boolean isPlay){
        Intent intent = new Intent(context,CloseClockCountActivity.class);
        // These extra keys must match the ones onCreate reads back.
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

        setContentView(R.layout.activity_close_clock_count);
        typeface = new FontPlay(this, "fonts/Roboto-Bold.ttf").getTypeface();
        ThemeColorManager themeColorManager = new ThemeColorManager(this);
        backgroundColor80 = themeColorManager.getBackgroundColor80();

        isYiChangClose = true;
        clockTime = CustomSharedPreferences.newInstance(this).getClockTime();
        clockCount = CustomSharedPreferences.newInstance(this).getClockCount();
        Intent intent = getIntent();
        isTryPlay = intent.getBooleanExtra("preview",false);
        // alarmClock must be present in real mode, since the flag check and closeClock dereference
        // it directly.
        alarmClock = (AlarmClock) intent.getSerializableExtra("alarmClock");
        clockManager = new ClockManager(this,alarmClock);
        // If ClockSetFlagManager says not to show, type 4 stores the play flag and finishes at
        // once; the return skips binding and view setup, leaving serviceConnection null so
        // onDestroy doesn't unbind.
        if (!isTryPlay){
            clockManager.closeClock(true);
            ClockSetFlagManager clockSetFlagManager =  new ClockSetFlagManager(CloseClockCountActivity.this,alarmClock.getId());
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
                    // Only real mode reacts to the timer end. Example with clockCount 3: a stored
                    // count of 1 becomes 2 and type 2 saves it and calls setting5Min; a count
                    // already at 3 goes to type 3, which resets it to 0. Sound and vibration are
                    // stopped only when the service's min_isStart is false.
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
                // After a disconnect the field is null until the next connection, while closeClock
                // types 0 and 1 call minStop on it.
                mediaPlayerService = null;
            }
        };
        Intent intent2 = new Intent(CloseClockCountActivity.this,MediaPlayerService.class);
        // The "clock_creat" action travels to MediaPlayerService with the bind, and
        // BIND_AUTO_CREATE creates the service if it isn't running.
        intent2.setAction("clock_creat");
        bindService(intent2, serviceConnection, BIND_AUTO_CREATE);

        // The question must be chosen before initView, which displays subjects[select].
        select = randomInt(subjects.length);

        initView();
    }

    /**
     * Vibration starts only when an alarm is loaded and its vibration option is on.
     */
    public void vibration() {
        if (alarmClock != null && alarmClock.isVibration()){
            new VibratorManager(this).start();
        }

    }

    private void initView() {
        lineParent = findViewById(R.id.line_parent);
        lineParent.setBackgroundDrawable(getResources().getDrawable(backgroundColor80));

        tv_0 = findViewById(R.id.tv_0);
        tv_1 = findViewById(R.id.tv_1);
        tv_2 = findViewById(R.id.tv_2);
        tv_3 = findViewById(R.id.tv_3);
        tv_4 = findViewById(R.id.tv_4);
        tv_5 = findViewById(R.id.tv_5);
        tv_6 = findViewById(R.id.tv_6);
        tv_7 = findViewById(R.id.tv_7);
        tv_8 = findViewById(R.id.tv_8);
        tv_9 = findViewById(R.id.tv_9);
        tv_ac = findViewById(R.id.tv_ac);

        tv_0.setTypeface(typeface);
        tv_1.setTypeface(typeface);
        tv_2.setTypeface(typeface);
        tv_3.setTypeface(typeface);
        tv_4.setTypeface(typeface);
        tv_5.setTypeface(typeface);
        tv_6.setTypeface(typeface);
        tv_7.setTypeface(typeface);
        tv_8.setTypeface(typeface);
        tv_9.setTypeface(typeface);
        tv_ac.setTypeface(typeface);


        rela_ok = findViewById(R.id.rela_ok);
        tv_show = findViewById(R.id.tv_show);
        tv_result = findViewById(R.id.tv_result);
        tv_buttom = findViewById(R.id.tv_buttom);
        tv_buttom2 = findViewById(R.id.tv_buttom2);
        tv_show.setTypeface(typeface);
        tv_result.setTypeface(typeface);
        tv_buttom.setTypeface(typeface);
        tv_buttom2.setTypeface(typeface);

        tv_show.setText(subjects[select]);

        tv_0.setOnClickListener(this);
        tv_1.setOnClickListener(this);
        tv_2.setOnClickListener(this);
        tv_3.setOnClickListener(this);
        tv_4.setOnClickListener(this);
        tv_5.setOnClickListener(this);
        tv_6.setOnClickListener(this);
        tv_7.setOnClickListener(this);
        tv_8.setOnClickListener(this);
        tv_9.setOnClickListener(this);
        tv_ac.setOnClickListener(this);
        rela_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Digit keys append their digit to the answer, tv_ac removes the last character and
        // rela_ok checks it; pressing 1 then 0 shows "10".
        switch (v.getId()){
            case R.id.tv_0:
                tv_result.setText(getText("0"));
                break;
            case R.id.tv_1:
                tv_result.setText(getText("1"));
                break;
            case R.id.tv_2:
                tv_result.setText(getText("2"));
                break;
            case R.id.tv_3:
                tv_result.setText(getText("3"));
                break;
            case R.id.tv_4:
                tv_result.setText(getText("4"));
                break;
            case R.id.tv_5:
                tv_result.setText(getText("5"));
                break;
            case R.id.tv_6:
                tv_result.setText(getText("6"));
                break;
            case R.id.tv_7:
                tv_result.setText(getText("7"));
                break;
            case R.id.tv_8:
                tv_result.setText(getText("8"));
                break;
            case R.id.tv_9:
                tv_result.setText(getText("9"));
                break;
            case R.id.tv_ac:
                deleteText();
                break;
            case R.id.rela_ok:
                isOk();
                break;
            default:
                break;
        }
    }

    public void isOk(){
        // The answer is compared as a string, so "010" does not equal "10". In real mode type 1
        // stops the sound, stores the alarm and leaves, and only then is the close string handed
        // to FirebaseManager and FaceBookManager.
        if (results[select].equals(tv_result.getText().toString())){
            if (!isTryPlay){
                closeClock(1,0,true);
                new FirebaseManager(this,getString(R.string.close));
                new FaceBookManager(this,getString(R.string.close));
            }else {
                stopMusicAndVibrator();
                toHome();
            }
        }else {
            ToastManager.showToast(this,1,"Please try again");
        }
    }

    /**
     * Backspace for the answer; an empty field is left as it is.
     */
    public void deleteText(){
        String s = tv_result.getText().toString();
        if (s.length() > 0 ){
            s = s.substring(0,s.length() - 1);
            tv_result.setText(s);
        }

    }

    /**
     * Returns the current answer with str appended without changing the view; it overloads
     * Context.getText(int).
     */
    public String getText(String str){
        return tv_result.getText().toString() + str;
    }

    /**
     * Returns 0..length-1. Random.nextInt throws IllegalArgumentException when length is 0 or
     * less.
     */
    public int randomInt(int length){
        Random random = new Random();
        return random.nextInt(length);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Real-mode fallback: type 5 stores the play flag (true only for repeating alarms) but
        // leaves count and isYiChangClose as they are.
        if (isYiChangClose && !isTryPlay){
            closeClock(5,0,false);
        }
        if (alarmClock != null){
            // The null guards matter because the early return in onCreate never creates
            // serviceConnection.
            if (serviceConnection != null) unbindService(serviceConnection);
            if (wakeLockReceiver != null) unregisterReceiver(wakeLockReceiver);
        }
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
        // does not store the alarm a second time.
        if (type != 5){
            alarmClock.setCount(count);
            isYiChangClose = false;
        }

        // Types 0 and 2 call setting5Min and keep play true; types 1, 3, 4 and 5 set play to
        // isRepeat(), so a one-off alarm is stored as not playing. Every case saves the alarm
        // under its id with putAlarm2; 1, 2 and 3 leave through toHome, 4 only finishes this
        // screen, and 0 and 5 stay open.
        switch (type){
            case 0:
                clockManager.setting5Min();
                alarmClock.setPlay(true);
                CustomSharedPreferences.newInstance(CloseClockCountActivity.this).putAlarm2(alarmClock.getId(),alarmClock);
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
                CustomSharedPreferences.newInstance(CloseClockCountActivity.this).putAlarm2(alarmClock.getId(),alarmClock);
                //关闭5分钟计时
                mediaPlayerService.minStop();

                toHome();
                break;
            case 2:
                clockManager.setting5Min();
                alarmClock.setPlay(true);
                CustomSharedPreferences.newInstance(CloseClockCountActivity.this).putAlarm2(alarmClock.getId(),alarmClock);
                //退出叫醒界面
                toHome();
                break;
            case 3:
                if (alarmClock.isRepeat()){
                    alarmClock.setPlay(true);
                }else {
                    alarmClock.setPlay(false);
                }
                CustomSharedPreferences.newInstance(CloseClockCountActivity.this).putAlarm2(alarmClock.getId(),alarmClock);
                //退出叫醒界面
                toHome();
                break;
            case 4:
                if (alarmClock.isRepeat()){
                    alarmClock.setPlay(true);
                }else {
                    alarmClock.setPlay(false);
                }
                CustomSharedPreferences.newInstance(CloseClockCountActivity.this).putAlarm2(alarmClock.getId(),alarmClock);
                finish();
                break;
            case 5:
                if (alarmClock.isRepeat()){
                    alarmClock.setPlay(true);
                }else {
                    alarmClock.setPlay(false);
                }
                CustomSharedPreferences.newInstance(CloseClockCountActivity.this).putAlarm2(alarmClock.getId(),alarmClock);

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
