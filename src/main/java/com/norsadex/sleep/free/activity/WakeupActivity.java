/*
 * Full-screen alarm ring shown over the lock screen. onCreate loads the alarm, has ClockManager
 * start the ring, then binds and starts MediaPlayerService. For a real alarm, the service's ring
 * timer, when it ends, reschedules the alarm five minutes later or, at the repeat limit, closes
 * it. Dismissal depends on the alarm's close type: the button, a separate dismiss screen, the
 * volume keys or vibration(type). Snooze hands min and second to the service countdown, whose
 * ticks return through handler to xiaoshuiChange; at 0:00 a fresh copy of this screen rings again.
 * closeClock saves each outcome, and isYiChangClose lets onDestroy record an abnormal close.
 */
package com.norsadex.sleep.free.activity;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WakeupActivity extends BaseActivity implements View.OnClickListener {

    boolean is24;
    TextView tvTime;
    TextView tvTime2;
    TextView tvTime3;

    TextView tvRespite;
    TextView tvGetUp;
    TextView tvDaojishi;

    /**
     * Shared by every close path; closeClock changes its count and play flag before saving it.
     */
    AlarmClock alarmClock;
    /**
     * time is hours:minutes, time2 is AM or PM and stays null in 24-hour mode, and time3 is the
     * date; all are built in onCreate before initView reads them.
     */
    String time;
    String time2;
    String time3;

    WakeLockReceiver wakeLockReceiver;

    ClockManager clockManager;

    /**
     * Set in acquireWakeLock and re-enabled in onDestroy, so the keyguard is off only while this
     * screen exists.
     */
    KeyguardManager.KeyguardLock mKeyguardLock;
    /**
     * Holds a drawable resource id: initView passes it to getDrawable for the get-up button's
     * background.
     */
    int backgroundColor;

    /**
     * Snooze countdown: min starts at the Snooze Length preference and second at 0; during a
     * snooze both are overwritten by the service's ticks through handlerChange.
     */
    int min, second;
    MediaPlayerService mediaPlayerService;

    /**
     * Repeat limit, read only for a real alarm and compared with the alarm's count when the ring
     * timer ends.
     */
    int clockCount;
    boolean isTryPlay = false;

    /**
     * Stays null when onCreate finishes early at the flag check; onDestroy unbinds only if it is
     * set.
     */
    ServiceConnection serviceConnection;


    /**
     * Stores the tick and posts message 1, so xiaoshuiChange and its view updates run on the main
     * thread, where this Handler was created, whatever thread the service calls from.
     */
    public void handlerChange(int min, int second) {
        this.min = min;
        this.second = second;
        handler.sendEmptyMessage(1);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    xiaoshuiChange();
                }
                break;
                default:
                    break;
            }
        }
    };

    Typeface typeface;
    Typeface typeface2;
    Typeface typeface3;

    /**
     * isSleep is true from a snooze press onward and changes how vibration(type) reacts.
     */
    boolean isStart;
    boolean isSleep;

    /**
     * Launches a ring for a stored alarm by id; onCreate looks the alarm up in preferences.
     */
    public static void startActivity(Context context, String alarmID, boolean isTryPlay) {
        Intent intent = new Intent(context, WakeupActivity.class);
        intent.putExtra("id", alarmID);
        intent.putExtra("preview", isTryPlay);
        context.startActivity(intent);
    }

    /**
     * Launches with the alarm object itself; previews use this, and so does xiaoshuiChange to ring
     * again after a snooze.
     */
    public static void startActivity(Context context, AlarmClock alarmClock, boolean isTryPlay) {
        Intent intent = new Intent(context, WakeupActivity.class);
        intent.putExtra("alarmClock", alarmClock);
        intent.putExtra("preview", isTryPlay);
        context.startActivity(intent);
    }

    /**
     * Shows the countdown as unpadded minutes and two-digit seconds, e.g. min 4 and second 7 give
     * "4:07". At 0:00 it starts a new ring screen with the same alarm and preview flag, stops the
     * service countdown and finishes this screen.
     */
    public void xiaoshuiChange() {
        StringBuffer sb = new StringBuffer();
        sb.append(min + ":");
        if (second < 10) {
            sb.append("0" + second);
        } else {
            sb.append(second);
        }
        tvDaojishi.setText(sb.toString());
        if (min == 0 && second == 0) {
            isSleep = false;
            isStart = false;
            if (isTryPlay) {
                startActivity(this, alarmClock, true);
            } else {
                startActivity(this, alarmClock, false);
            }
            mediaPlayerService.xiaoshuiStop();
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window win = getWindow();
        // 在锁屏上显示并解除锁屏
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // 点亮屏幕并保持常亮
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_wakeup);
        typeface = new FontPlay(this, getString(R.string.font_bold)).getTypeface();
        typeface2 = new FontPlay(this, getString(R.string.font_medium)).getTypeface();
        typeface3 = new FontPlay(this, getString(R.string.font_regular)).getTypeface();

        ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK);
        acquireWakeLock();
        //注册系统广播
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        wakeLockReceiver = new WakeLockReceiver();
        registerReceiver(wakeLockReceiver, intentFilter);

        initStata();
        backgroundColor = new ThemeColorManager(this).getBackgroundColor();


        Intent intent = getIntent();
        // A preview rings only the passed object; a real alarm is read from preferences by id and
        // falls back to the passed object when the lookup returns null.
        isTryPlay = intent.getBooleanExtra("preview", false);
        if (isTryPlay) {
            alarmClock = (AlarmClock) intent.getSerializableExtra("alarmClock");
        } else {
            String alarmID = intent.getStringExtra("id");
            alarmClock = CustomSharedPreferences.newInstance(this).getAlarm(alarmID);
            if (alarmClock == null) {
                alarmClock = (AlarmClock) intent.getSerializableExtra("alarmClock");
            }
        }

        clockManager = new ClockManager(this, alarmClock);
        // For a real alarm whose flag says it should not show, the next ring is scheduled, the
        // alarm is closed as type 4 without stopping sound and the screen exits at once.
        // isYiChangClose is still false then, so onDestroy does not close it again.
        if (!isTryPlay) {
            ClockSetFlagManager clockSetFlagManager = new ClockSetFlagManager(this, alarmClock.getId());
            if (!clockSetFlagManager.isShow()) {
                //自己纠错
                clockManager.closeClock(true);
                closeClock(4, 0, false);
                Log.e("initStata: ", "aaa");
                finish();
                return;
            } else {
                clockManager.closeClock(true);
                // From here until a close of types 0 to 4, destroying the screen makes onDestroy
                // save a type 5 close.
                isYiChangClose = true;
                // Read only here, because only a real alarm installs the isCancel callback that
                // compares against it.
                clockCount = CustomSharedPreferences.newInstance(this).getClockCount();
            }
        }

        clockManager.start();


        isSleep = false;
        // The countdown starts at the Snooze Length in minutes, with seconds at zero.
        min = new CustomSharedPreferences(this).getSleepLater();
        second = 0;
        isStart = false;


        // Takes the clock once when the screen opens, so the shown time does not advance.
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
            // Calendar.HOUR reports 0 at midnight and noon, shown as 12, so 00:30 gives "12:30"
            // with "AM".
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
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        time3 = simpleDateFormat.format(date);

        Intent intentMediaPlay = new Intent(this, MediaPlayerService.class);
        intentMediaPlay.setAction("clock_creat");

        // Created only after the flag check, so an alarm closed there never binds the service.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mediaPlayerService = ((MediaPlayerService.MediaBinder) service).getService();

                //初始化闹钟
                if (!isTryPlay) {
                    // For a real alarm the service times the ring from the stored clock time;
                    // minStart starts that timer, and isCancel runs when it ends.
                    mediaPlayerService.setTime(CustomSharedPreferences.newInstance(WakeupActivity.this).getClockTime());
                    mediaPlayerService.minStart();
                    Log.e("initStata: ", "bbb");
                    mediaPlayerService.setMinThreadChange(new MediaPlayerService.MinThreadChange() {
                        @Override
                        public void isCancel() {
                            //检测当前闹钟重复了几遍,如果小于上限，则5分钟后再次响起
                            int count = alarmClock.getCount();
                            if (count < clockCount) {
                                count++;
                                closeClock(2, count, !mediaPlayerService.min_isStart);
                                Log.e("isCancel: ", "ccc");
                            } else {
                                //达到上限就停掉
                                closeClock(3, 0, !mediaPlayerService.min_isStart);
                                Log.e("isCancel: ", "aaa");
                            }
                        }
                    });
                }


                // Registered for preview and real alarms alike, since both can snooze.
                mediaPlayerService.setXiaoshuiStartInterface(new MediaPlayerService.XiaoshuiStartInterface() {
                    @Override
                    public void onXiaoshuiStart(int min, int second) {
                        handlerChange(min, second);
                    }
                });

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mediaPlayerService = null;
            }
        };
        // Starting the service as well as binding it keeps it running after this screen unbinds in
        // onDestroy.
        bindService(intentMediaPlay, serviceConnection, BIND_AUTO_CREATE);
        startService(intentMediaPlay);


        initView();

    }

    private void initStata() {

    }

    /**
     * Close types 0 to 5 label the get-up button; any other value leaves the layout's text.
     */
    private void initView() {
        tvTime = findViewById(R.id.tv_time);
        tvTime.setText(time);
        tvTime2 = findViewById(R.id.tv_time2);
        tvTime2.setText(time2);
        if (is24) {
            tvTime2.setVisibility(View.GONE);
        }
        tvTime3 = findViewById(R.id.tv_time3);
        tvTime3.setText(time3);

        tvRespite = findViewById(R.id.tv_respite);
        tvRespite.setOnClickListener(this);
        tvGetUp = findViewById(R.id.tv_get_up);
        tvGetUp.setBackgroundDrawable(getResources().getDrawable(backgroundColor));

        tvTime.setTypeface(typeface2);
        tvTime2.setTypeface(typeface2);
        tvTime3.setTypeface(typeface3);
        tvGetUp.setTypeface(typeface);
        tvRespite.setTypeface(typeface);

        switch (alarmClock.getCloseType()) {
            case 0: {
                tvGetUp.setText("DISMISS");
            }
            break;
            case 1: {
                tvGetUp.setText("Slove math problems to DISMISS");
            }
            break;
            case 2: {
                tvGetUp.setText("Click into shake page");
            }
            break;
            case 3: {
                tvGetUp.setText("Enter captcha to DISMISS");
            }
            break;
            case 4: {
                tvGetUp.setText("Press volume buttons to DISMISS");
            }
            break;
            case 5: {
                tvGetUp.setText("Press home buttons to DISMISS");
            }
            break;
            default:
                break;
        }
        tvGetUp.setOnClickListener(this);

        tvDaojishi = findViewById(R.id.tv_daojishi);
        tvDaojishi.setTypeface(typeface);

    }

    /**
     * Close types 1 to 3 open a separate dismiss screen without stopping anything here. Types 4
     * and 5 only show a hint, since the volume keys or vibration(type) do the dismissing. Unknown
     * types close at once through closeClock(1).
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_up: {

                switch (alarmClock.getCloseType()) {
                    case 0: {
                        new FirebaseManager(this, getString(R.string.close));
                        new FaceBookManager(this, getString(R.string.close));
                        //关闭音乐 震动 自己结束自己
                        if (isTryPlay) {
                            // A preview stops its sound and closes without saving anything.
                            stopMusicAndVibrator();
                            finish();
                        } else {
                            closeClock(1, 0, true);
                        }
                    }
                    break;
                    case 1: {
                        //跳转计算题
                        CloseClockCountActivity.startActivity(this, alarmClock, isTryPlay);
                    }
                    break;
                    case 2: {
                        //跳转摇一摇
                        CloseClockShakeActivity.startActivity(this, alarmClock, isTryPlay);
                    }
                    break;
                    case 3: {
                        //跳转输入验证码
                        CloseClockEnterCaptchaActivity.startActivity(this, alarmClock, isTryPlay);
                    }
                    break;
                    case 4: {
                        //提示按音量键
                        ToastManager.showToast(this, Toast.LENGTH_LONG, "Press volume button to DISMISS");
                    }
                    break;
                    case 5: {
                        //提示按HOME键
                        ToastManager.showToast(this, Toast.LENGTH_LONG, "Press home button to DISMISS");
                    }
                    break;
                    default: {
                        closeClock(1, 0, true);

                    }
                    break;
                }
            }
            break;
            case R.id.tv_respite: {
                // Swaps the screen-dim lock for a partial lock, which keeps the CPU running for
                // the countdown while the screen may turn off.
                releaseWakeLock();
                acquireWakeLock2();
                isSleep = true;

                tvRespite.setVisibility(View.GONE);
                tvDaojishi.setVisibility(View.VISIBLE);
                tvDaojishi.setText(min + ":" + stringFormat(second));

                if (isTryPlay) {
                    // A preview saves nothing; it only goes quiet for the countdown.
                    stopMusicAndVibrator();
                } else {
                    new FirebaseManager(this, getString(R.string.snooze));
                    new FaceBookManager(this, getString(R.string.snooze));
                    // Type 0 reschedules after the Snooze Length, the same min the countdown uses.
                    closeClock(0, 0, true);
                }
                mediaPlayerService.setXiaoshui_min(min);
                mediaPlayerService.setXiaoshui_second(second);
                // The service counts down from these values and reports each tick back through
                // onXiaoshuiStart.
                mediaPlayerService.xiaoshuiStart();
            }
            break;
        }
    }

    /**
     * Stops the ring that ClockManager.start began.
     */
    public void stopMusicAndVibrator() {
        clockManager.stopMusic();
        clockManager.stopVibration();
    }


    boolean isYiChangClose;

    /**
     * 0 小睡 1 关闭 2 5分钟后再响 3 达到次数上限后关闭 4 标记无效时关闭 5 异常关闭
     */
    public void closeClock(int type, int count, boolean isStopMusicVibrator) {
        //关闭震动和音乐
        if (isStopMusicVibrator) {
            // Callers pass false from the flag check in onCreate, from onDestroy, and from the
            // ring-timer end while the service reports min_isStart true.
            stopMusicAndVibrator();
        }

        // Type 5 keeps the stored count; every other type overwrites it, so a dismiss or snooze
        // resets it to 0 and a five-minute repeat stores the raised count.
        if (type != 5) {
            alarmClock.setCount(count);
        }


        // Types 1, 2 and 3 finish the screen; 0 leaves it open for the snooze countdown, 4 is
        // followed by finish() in onCreate, and 5 runs inside onDestroy.
        switch (type) {
            case 0: {
                isYiChangClose = false;
                // Reschedules after the Snooze Length and keeps play set.
                clockManager.settingNMin(CustomSharedPreferences.newInstance(this).getSleepLater());
                alarmClock.setPlay(true);
                CustomSharedPreferences.newInstance(this).putAlarm2(alarmClock.getId(), alarmClock);
                if (mediaPlayerService != null) {
                    // Pairs with the minStart made when the service connected.
                    mediaPlayerService.minStop();
                }
            }
            break;
            case 1: {
                isYiChangClose = false;
                // A repeating alarm stays on; a one-shot is turned off, and
                // ClockManager.closeClock(true) is called first if it was still on.
                if (alarmClock.isRepeat()) {
                    alarmClock.setPlay(true);
                } else {
                    if (alarmClock.isPlay()) {
                        clockManager.closeClock(true);
                    }
                    alarmClock.setPlay(false);
                }
                CustomSharedPreferences.newInstance(this).putAlarm2(alarmClock.getId(), alarmClock);
                if (mediaPlayerService != null) {
                    mediaPlayerService.minStop();
                }

                finish();
            }
            break;
            case 2: {
                //设置5分钟
                isYiChangClose = false;
                // Rings again in five minutes, keeping the raised count saved just below.
                clockManager.setting5Min();
                alarmClock.setPlay(true);
                Log.e("closeClock: ", "" + alarmClock.getCount());
                CustomSharedPreferences.newInstance(this).putAlarm2(alarmClock.getId(), alarmClock);

                finish();
            }
            break;
            case 3: {
                isYiChangClose = false;
                if (alarmClock.isRepeat()) {
                    alarmClock.setPlay(true);
                } else {
                    alarmClock.setPlay(false);
                }

                CustomSharedPreferences.newInstance(this).putAlarm2(alarmClock.getId(), alarmClock);

                finish();
            }
            break;
            case 4: {
                isYiChangClose = false;
                if (alarmClock.isRepeat()) {
                    alarmClock.setPlay(true);
                } else {
                    alarmClock.setPlay(false);
                }
                CustomSharedPreferences.newInstance(this).putAlarm2(alarmClock.getId(), alarmClock);
            }
            break;
            case 5: {
                //异常CLOSE
                if (alarmClock.isRepeat()) {
                    alarmClock.setPlay(true);
                } else {
                    alarmClock.setPlay(false);
                }
                CustomSharedPreferences.newInstance(this).putAlarm2(alarmClock.getId(), alarmClock);
            }
            break;
            default:
                break;
        }
    }


    private String stringFormat(int i) {
        if (i < 10) {
            return "0" + i;
        }
        return "" + i;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Preview rings never record a close; a real ring that was not dismissed, snoozed or
        // rescheduled saves a type 5 close here.
        if (isYiChangClose && !isTryPlay) {
            //异常关闭
            closeClock(5, 0, false);
        }
        try {
            if (wakeLockReceiver != null) {
                unregisterReceiver(wakeLockReceiver);
            }
        } catch (Exception e) {
        }

        if (mediaPlayerService != null) {
            // Stops any running snooze countdown before unbinding.
            mediaPlayerService.xiaoshuiStop();
        }
        // Bound whenever onCreate got past the flag check, connected yet or not.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        // The screen ends: the device may sleep and lock again.
        releaseWakeLock();
        // Lets the lock screen return now that the ring is gone.
        mKeyguardLock.reenableKeyguard();
        if (wakeLock != null) {
            wakeLock.release();
        }
    }


    /**
     * 捕捉back
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes only a preview, after stopping its sound; a real ring swallows it. Mute is
        // swallowed. Either volume key logs a close event but dismisses only for close type 4;
        // otherwise it changes the volume as usual. Other keys get default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isTryPlay) {
                    stopMusicAndVibrator();
                    return super.onKeyDown(keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP: {
                new FirebaseManager(this, getString(R.string.close));
                new FaceBookManager(this, getString(R.string.close));
                if (alarmClock.getCloseType() == 4) {
                    if (isTryPlay) {
                        stopMusicAndVibrator();
                        finish();
                    } else {
                        closeClock(1, 0, true);
                    }
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }
            break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * During a snooze only type 1 counts, and it dismisses an alarm of close type 5. Outside a
     * snooze, type 0 starts the vibrator if the alarm asks for vibration, and any other type
     * dismisses a close type 5 alarm. Close events are logged whatever the close type.
     */
    public void vibration(int type) {
        if (isSleep) {
            if (type == 1) {
                new FirebaseManager(this, getString(R.string.close));
                new FaceBookManager(this, getString(R.string.close));
                if (alarmClock.getCloseType() == 5) {
                    if (isTryPlay) {
                        stopMusicAndVibrator();
                        finish();
                    } else {
                        closeClock(1, 0, true);
                    }
                }
            }
        } else {
            if (type == 0) {
                if (alarmClock != null) {
                    if (alarmClock.isVibration()) {
                        new VibratorManager(this).start();

                    }
                }
            } else {
                new FirebaseManager(this, getString(R.string.close));
                new FaceBookManager(this, getString(R.string.close));
                if (alarmClock.getCloseType() == 5) {
                    if (isTryPlay) {
                        stopMusicAndVibrator();
                        finish();
                    } else {
                        closeClock(1, 0, true);
                    }
                }
            }
        }

    }


    /**
     * Screen-dim lock from acquireWakeLock, held while ringing; releaseWakeLock drops it on snooze
     * or destroy.
     */
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Partial lock taken on the first snooze and released only in onDestroy.
     */
    private PowerManager.WakeLock wakeLock = null;


    /**
     * Wakes the screen (dim is enough) and disables the keyguard so the alarm is visible. The
     * screen lock is released when snoozing; both are released in onDestroy.
     */
    private void acquireWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, "Tag");
        // Acquired without a timeout, so it stays held until releaseWakeLock.
        mWakeLock.acquire();

        KeyguardManager mKeyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        // 屏幕锁
        mKeyguardLock = mKeyguardManager.newKeyguardLock("");
        mKeyguardLock.disableKeyguard();
    }

    private void acquireWakeLock2() {
        // Created and acquired at most once per activity, however many times snooze is pressed,
        // and released in onDestroy.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // PARTIAL_WAKE_LOCK keeps the CPU awake while the screen may go off; ON_AFTER_RELEASE
            // resets the user-activity timer on release, so the screen stays on a little longer.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    this.getClass().getCanonicalName());
            if (null != wakeLock) {
                Log.i("cc", "call acquireWakeLock");
                wakeLock.acquire();
            }
        }
    }

    /**
     * 释放设备电源锁
     */
    private void releaseWakeLock() {
        // Nulling the field makes a second call, as in snooze followed by onDestroy, skip the
        // release instead of releasing twice.
        if (mWakeLock != null) {
            System.out.println("----> 终止服务,释放唤醒锁");
            mWakeLock.release();
            mWakeLock = null;
        }
    }

}
