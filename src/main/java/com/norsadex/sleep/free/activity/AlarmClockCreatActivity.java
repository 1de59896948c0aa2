/*
 * Hosts one screen for both creating a new alarm and editing a stored one, chosen by the isCreat
 * extra that startActivity puts in the launching intent. In edit mode onCreate loads the
 * AlarmClock by id from CustomSharedPreferences and initState copies its values into fields; in
 * create mode defaults are used instead. initView then renders those fields into the time wheels,
 * day toggles and option rows. Clicks change the fields and redraw their views, and dialogs report
 * choices back through callbacks. saveClock gathers the fields and wheel values into an
 * AlarmClock, which the tv_delete button stores, hands to ClockManager and leaves through showAd,
 * while the back key runs back(), which asks for confirmation unless an edited alarm is unchanged.
 */
package com.norsadex.sleep.free.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.CardView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.model.AlarmClock;
import com.norsadex.sleep.free.model.MusicModel;
import com.norsadex.sleep.free.service.MediaPlayerService;
import com.norsadex.sleep.free.tools.ClockManager;
import com.norsadex.sleep.free.tools.CustomSharedPreferences;
import com.norsadex.sleep.free.tools.FaceBookManager;
import com.norsadex.sleep.free.tools.FirebaseManager;
import com.norsadex.sleep.free.tools.FontPlay;
import com.norsadex.sleep.free.tools.ThemeColorManager;
import com.norsadex.sleep.free.tools.ToastManager;
import com.norsadex.sleep.free.widget.dialog.AdCustomDialog;
import com.norsadex.sleep.free.widget.dialog.LableChangeDialog;
import com.norsadex.sleep.free.widget.dialog.RepeatChangeDialog;
import com.norsadex.sleep.free.widget.dialog.RingChangeDialog;
import com.norsadex.sleep.free.widget.dialog.WakeupChangeDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/*
创建闹钟和编辑闹钟共用一个界面，创建闹钟的时候需要本地保存一条闹钟信息
编辑闹钟的时候数据全存在 AlarmClock。
 */


public class AlarmClockCreatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * imgBack leaves without the confirm dialog that the back key shows; imgOk opens the delete
     * confirmation and is made GONE in initView when isCreat is true.
     */
    ImageView imgBack, imgOk;
    //滚轮
    NumberPickerView pickerHour, pickerMin, pickerTimeOfDay;
    //周
    TextView tvMo, tvTu, tvWe, tvTh, tvFr, tvSa, tvSu;
    //顶部布局
    RelativeLayout relaTop;
    //底部布局
    LinearLayout lineButtom;
    //重复
    RelativeLayout relaRepeat;
    /**
     * tvRepeat shows the label that repeatChange picks from the seven day flags, and repeatState
     * keeps the matching code 0 to 4, which saveClock stores as the time type and the repeat
     * dialog is opened with.
     */
    TextView tvRepeat, tvRepeat2;
    //默认状态重复状态
    int repeatState;
    //重复
    boolean isMo = false;
    /**
     * Each day flag drives one toggle's look through its showXx method and is copied into the
     * AlarmClock by saveClock; repeatChange must run after any change so that repeatState matches
     * the flags.
     */
    boolean isTu = false;
    boolean isWe = false;
    boolean isTh = false;
    boolean isFr = false;
    boolean isSa = false;
    boolean isSu = false;
    //铃声
    RelativeLayout relaRing;
    TextView tvRing, tvRing2;
    TextView tvType;
    //默认铃声
    MusicModel musicModel;
    /**
     * Ring positions handed to RingChangeDialog and stored with the alarm; a new alarm starts at
     * app position 0 and local position -1, and when editing, back() compares both against the
     * stored alarm to notice a changed ringtone.
     */
    int positionApp = 0;
    int positionLocal = -1;
    /**
     * Set true once READ_EXTERNAL_STORAGE is known to be granted, or on API levels below 23; it is
     * passed to RingChangeDialog, and a denial leaves it unchanged.
     */
    boolean permissionExit;
    //震动
    RelativeLayout relaVibration;
    ImageView imgVibration;
    //音乐
    RelativeLayout relaMusic;
    ImageView imgMusic;
    //默认振动和音乐打开
    boolean isMusic = true;
    /**
     * The music and vibration clicks in onClick refuse to turn off whichever of these two is the
     * last one still on, showing a toast instead.
     */
    boolean isVibration = true;
    //lable
    String lable = "Alarm Clock";
    /**
     * lable only seeds tvLable in initView; after that the label lives in tvLable's text, which
     * the label dialog rewrites and which saveClock and back() read.
     */
    RelativeLayout relaLable;
    TextView tvLable, tvLable2;
    //删除
    CardView cvDelete;
    /**
     * tvDelete is the save button: its click stores the alarm, schedules it through ClockManager
     * and leaves via showAd.
     */
    TextView tvDelete;
    //preview
    CardView cvPreview;
    TextView tvPreview;

    RelativeLayout relaWakeup;
    /**
     * tvWakeup shows the text wakeupShow picks for closeType; codes 0 to 5 are the ones wakeupShow
     * and the event switches in saveClock handle.
     */
    TextView tvWakeup, tvWakeup2;
    //默认closeType
    int closeType = 0;

    //判断是否创建
    boolean isCreat;
    //id拿到id
    String id;
    //闹钟
    AlarmClock alarmClock;

    //风格值
    int backgroundColor, backgroundColor2, cancelRipple, ripple2, themeSelect;
    /**
     * typeface is used for the title and the two bottom buttons, typeface2 for the day letters and
     * the row texts.
     */
    Typeface typeface, typeface2;

    /**
     * These hold the time in 12-hour form with a 0/1 AM/PM index even when is24 is set; only the
     * wheels use 24-hour values, and wheelShowTime converts. For 14:05 they hold 2, 5 and 1.
     */
    int hour, min, timeOfDay;
    //是否24小格式
    boolean is24;

    //服务
    public MediaPlayerService mediaPlayerService;

    //插屏广告
    InterstitialAd mInterstitialAd;

    /**
     * Builds the intent with the two extras onCreate reads: isCreat true opens an empty form,
     * false loads the stored alarm for the given id, which is only read in that case.
     */
    public static void startActivity(Context context, boolean isCreat, String id) {
        Intent intent = new Intent(context, AlarmClockCreatActivity.class);
        intent.putExtra("isCreat", isCreat);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * Order matters: the stored alarm or the default ringtone must be in the fields, and is24 and
     * the theme values read, before initView renders them; the media service is bound after the
     * views exist and released in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_clock_creat);
        //获取默认字体
        typeface = new FontPlay(this, getString(R.string.font_bold)).getTypeface();
        typeface2 = new FontPlay(this, getString(R.string.font_medium)).getTypeface();
        //获取数据
        Intent intent = getIntent();
        // Without the extra the screen starts in create mode.
        isCreat = intent.getBooleanExtra("isCreat", true);
        if (!isCreat) {
            id = intent.getStringExtra("id");
            //获取数据
            alarmClock = CustomSharedPreferences.newInstance(this).getAlarm(id);
            // Copies the loaded alarm into the fields; getAlarm's result is dereferenced there, so
            // an alarm must be stored under this id.
            initState();
        } else {
            //默认值
            musicModel = new MusicModel();
            // A new alarm starts with the Avignon track bundled as a raw resource, addressed by an
            // android.resource URI built from the package and the resource id; initView shows its
            // title in tvRing.
            musicModel.setTitle("Avignon");
            musicModel.setUrl("android.resource://com.norsadex.sleep.free/" + R.raw.avignon);
        }

        //选择时间格式
        is24 = CustomSharedPreferences.newInstance(this).getIs24();
        //获取风格
        ThemeColorManager themeColorManager = new ThemeColorManager(this);
        // backgroundColor is a drawable resource id, later passed to getDrawable for the top bar,
        // the bottom bar and both bottom buttons.
        backgroundColor = themeColorManager.getBackgroundColor();
        backgroundColor2 = themeColorManager.getBackgroundColor2();
        cancelRipple = themeColorManager.getCancelRipple();
        ripple2 = themeColorManager.getRipple2();
        // themeSelect picks the selected drawable in the showXx methods: 1 to 4 each map to their
        // own drawable, and any other value falls back to the one for 1.
        themeSelect = CustomSharedPreferences.newInstance(this).getThemeColor();

        // initView also runs initPickerView, which in create mode fills hour, min and timeOfDay
        // from the current clock.
        initView();
        //绑定服务，用于播放闹钟
        Intent intentMediaPlay = new Intent(this, MediaPlayerService.class);
        intentMediaPlay.setAction("try_creat");
        // BIND_AUTO_CREATE creates the service if it is not running; mediaPlayerService stays null
        // until onServiceConnected fires.
        bindService(intentMediaPlay, serviceConnection, Context.BIND_AUTO_CREATE);

        //存在广告初始化
        if (sdkIsPlay) {
            initAd();
        }
    }

    /**
     * 广告的使用
     */
    public void initAd() {
        // Sets up the interstitial only when sdkIsPlay is true. Otherwise mInterstitialAd stays
        // null, and showAd checks sdkIsPlay before touching it.
        mInterstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // The first load starts here, so an ad may already be loaded by the time save or delete
        // calls showAd.
        loadAd();
    }

    /**
     * Starts a request only when the ad is neither loading nor loaded, so repeated calls do not
     * stack requests; mInterstitialAd must already exist from initAd.
     */
    public void loadAd() {
        // Load ads into Interstitial Ads
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * This is the exit path after save or delete. With ads off, or no ad loaded yet, the screen
     * finishes at once. When an ad is loaded, the ad is shown and the screen finishes under it.
     */
    public void showAd() {
        if (sdkIsPlay) {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                AlarmClockCreatActivity.this.finish();
            } else {
                AlarmClockCreatActivity.this.finish();
            }
        } else {
            AlarmClockCreatActivity.this.finish();
        }
    }

    /**
     * Handles the answer to the storage request made by the ring row click with request code 0.
     * Either outcome opens the ring dialog; only a grant sets permissionExit, so the dialog learns
     * whether local files may be read.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // An empty grantResults array counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionExit = true;
                    ringDialogShow();
                } else {
                    ringDialogShow();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback only when the connection has arrived; onCreate always binds, so the
        // binding is always released.
        if (mediaPlayerService != null) {
            mediaPlayerService.stopMediaPlay();
        }
        unbindService(serviceConnection);

    }

    /**
     * 编辑闹钟拿到相关值
     */
    private void initState() {
        // Copies every value the form edits from the loaded alarm; back() later compares the form
        // against the same alarm to decide whether to ask before leaving.
        hour = alarmClock.getHour();
        min = alarmClock.getMin();
        // timeOfDay holds the AM/PM index of the alarm, 0 or 1. It matches the pickerTimeOfDay
        // wheel.
        timeOfDay = alarmClock.getTimeOfDay();

        isMo = alarmClock.isMo();
        isTu = alarmClock.isTu();
        isWe = alarmClock.isWe();
        isTh = alarmClock.isTh();
        isFr = alarmClock.isFr();
        isSa = alarmClock.isSa();
        isSu = alarmClock.isSu();

        // initView calls getTitle() on this model right away, so the stored alarm needs a non-null
        // one.
        musicModel = alarmClock.getMusicModel();
        positionApp = alarmClock.getMusicPositionApp();
        positionLocal = alarmClock.getMusicPositionLocal();

        isVibration = alarmClock.isVibration();
        isMusic = alarmClock.isMusic();

        lable = alarmClock.getLable();

        closeType = alarmClock.getCloseType();
    }


    /**
     * Looks up each view, applies fonts and theme drawables, renders the current field values and
     * registers this activity as click listener; every view it registers has a case in onClick's
     * switch.
     */
    private void initView() {
        //获取标题，设置字体
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setTypeface(typeface);

        //底部布局
        lineButtom = findViewById(R.id.line_buttom);

        //顶部布局
        relaTop = findViewById(R.id.rela_top);
        relaTop.setBackgroundDrawable(getResources().getDrawable(backgroundColor));
        imgBack = findViewById(R.id.img_back);
        imgOk = findViewById(R.id.img_ok);
        if (isCreat) {
            imgOk.setVisibility(View.GONE);
        }
        imgBack.setOnClickListener(this);
        imgOk.setOnClickListener(this);

        //滚轮
        pickerHour = findViewById(R.id.picker_hour);
        pickerMin = findViewById(R.id.picker_min);
        pickerTimeOfDay = findViewById(R.id.picker_second);

        // In 24-hour mode the AM/PM wheel is hidden and its value is never read; the hour wheel
        // alone carries 0 to 23.
        if (is24) {
            pickerTimeOfDay.setVisibility(View.GONE);
        }

        // initPickerView needs is24, and when editing, the hour, min and timeOfDay that initState
        // loaded.
        initPickerView();

        //获取全部布局
        //MON,TUE,WEN,THU,FRI,SAT,SUN
        tvMo = findViewById(R.id.tv_mo);
        tvTu = findViewById(R.id.tv_tu);
        tvWe = findViewById(R.id.tv_we);
        tvTh = findViewById(R.id.tv_th);
        tvFr = findViewById(R.id.tv_fr);
        tvSa = findViewById(R.id.tv_sa);
        tvSu = findViewById(R.id.tv_su);
        //一整条
        relaRepeat = findViewById(R.id.rela_repeat);
        tvRepeat = findViewById(R.id.tv_repeat);
        tvRepeat2 = findViewById(R.id.tv_repeat2);

        //设置字体
        tvMo.setTypeface(typeface2);
        tvTu.setTypeface(typeface2);
        tvTh.setTypeface(typeface2);
        tvFr.setTypeface(typeface2);
        tvSa.setTypeface(typeface2);
        tvSu.setTypeface(typeface2);
        tvWe.setTypeface(typeface2);

        tvRepeat.setTypeface(typeface2);
        tvRepeat2.setTypeface(typeface2);
        //初始化重复状态
        showWeek();
        // showWeek paints the toggles from the flags and repeatChange sets tvRepeat and
        // repeatState; both must run here so a loaded alarm opens with the right summary.
        repeatChange();
        //点击事件
        tvMo.setOnClickListener(this);
        tvTu.setOnClickListener(this);
        tvWe.setOnClickListener(this);
        tvTh.setOnClickListener(this);
        tvFr.setOnClickListener(this);
        tvSa.setOnClickListener(this);
        tvSu.setOnClickListener(this);
        //点击事件
        relaRepeat.setOnClickListener(this);

        //铃声 震动 音乐同样修改
        relaRing = findViewById(R.id.rela_ring);
        tvRing = findViewById(R.id.tv_ring);
        tvRing2 = findViewById(R.id.tv_ring2);
        tvType = findViewById(R.id.tv_type);
        tvRing.setTypeface(typeface2);
        tvRing2.setTypeface(typeface2);
        tvType.setTypeface(typeface2);
        tvRing.setText(musicModel.getTitle());

        //震动
        relaVibration = findViewById(R.id.rela_vibration);
        imgVibration = findViewById(R.id.img_vibration);
        //音乐
        relaMusic = findViewById(R.id.rela_music);
        imgMusic = findViewById(R.id.img_music);
        //设置背景
        showVibrationBg(isVibration);
        // Both rows start from the loaded flags, or from true and true for a new alarm.
        showMusicBg(isMusic);

        //点击事件
        relaRing.setOnClickListener(this);
        relaVibration.setOnClickListener(this);
        relaMusic.setOnClickListener(this);

        tvLable = findViewById(R.id.tv_lable);
        tvLable2 = findViewById(R.id.tv_lable2);
        //设置字体
        tvLable.setTypeface(typeface2);
        tvLable2.setTypeface(typeface2);
        //条目
        relaLable = findViewById(R.id.rela_lable);
        tvLable.setText(lable);
        //点击事件
        relaLable.setOnClickListener(this);

        //关闭方式
        relaWakeup = findViewById(R.id.rela_wakeup);
        tvWakeup = findViewById(R.id.tv_wakeup);
        tvWakeup2 = findViewById(R.id.tv_wakeup2);

        tvWakeup.setTypeface(typeface2);
        tvWakeup2.setTypeface(typeface2);
        //初始化状态
        wakeupShow(closeType);
        //点击事件
        relaWakeup.setOnClickListener(this);

        //保存
        tvDelete = findViewById(R.id.tv_delete);
        tvDelete.setTypeface(typeface);
        // The save and preview buttons and the bottom bar share the top bar's theme drawable.
        tvDelete.setBackgroundDrawable(getResources().getDrawable(backgroundColor));
        lineButtom.setBackgroundDrawable(getResources().getDrawable(backgroundColor));
        //保存
        tvDelete.setOnClickListener(this);
        //预览
        tvPreview = findViewById(R.id.tv_preview);
        tvPreview.setTypeface(typeface);
        tvPreview.setBackgroundDrawable(getResources().getDrawable(backgroundColor));
        tvPreview.setOnClickListener(this);
    }

    /**
     * 初始化时间滚轮
     */
    private void initPickerView() {
        //是否24小时显示
        if (is24) {
            // Labels are indexed by value, so index i shows i padded to two digits: 7 shows 07 and
            // 23 shows 23.
            String[] hourString = new String[24];
            for (int i = 0; i < 24; i++) {
                if (i < 10) {
                    hourString[i] = "0" + i;
                } else {
                    hourString[i] = "" + i;
                }
            }
            pickerHour.setDisplayedValues(hourString);
            pickerHour.setMinValue(0);
            pickerHour.setMaxValue(23);
        } else {
            String[] hourString = new String[12];
            // In 12-hour mode index 0 shows 12 and indexes 1 to 11 show 01 to 11, so a stored hour
            // 0 means twelve o'clock: noon with PM, midnight with AM.
            hourString[0] = "12";
            for (int i = 1; i < 12; i++) {
                if (i < 10) {
                    hourString[i] = "0" + i;
                } else {
                    hourString[i] = "" + i;
                }
            }
            pickerHour.setDisplayedValues(hourString);
            pickerHour.setMinValue(0);
            pickerHour.setMaxValue(11);
            // Index 0 is AM and index 1 is PM. The same 0/1 is stored through setTimeOfDay and
            // kept in timeOfDay.
            String[] timeOfDayString = new String[2];
            timeOfDayString[0] = "AM";
            timeOfDayString[1] = "PM";
            pickerTimeOfDay.setDisplayedValues(timeOfDayString);
            pickerTimeOfDay.setMinValue(0);
            pickerTimeOfDay.setMaxValue(1);
        }
        // Minute labels use the same padding, indexes 0 to 59 showing 00 to 59.
        String[] minString = new String[60];
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minString[i] = "0" + i;
            } else {
                minString[i] = "" + i;
            }
        }
        pickerMin.setDisplayedValues(minString);
        pickerMin.setMinValue(0);
        pickerMin.setMaxValue(59);

        //设置默认值
        if (isCreat) {
            // A new alarm starts at the current time reduced to 12-hour form: at 14:05 hour
            // becomes 2, timeOfDay 1 and min 5; at 00:30 hour stays 0 with timeOfDay 0. Edit mode
            // keeps the values from initState.
            Calendar calendar = Calendar.getInstance();
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (hour > 11) {
                hour = hour - 12;
                timeOfDay = 1;
            } else {
                timeOfDay = 0;
            }
            min = calendar.get(Calendar.MINUTE);
        }

        // Both modes pass the same 12-hour triple; wheelShowTime adds 12 back for the 24-hour
        // wheel when needed.
        wheelShowTime(hour, min, timeOfDay);
    }

    /**
     * Paints the Monday toggle: selected gets the theme drawable and white text, unselected gets
     * the neutral drawable and the text_select_no color. The other six showXx day methods repeat
     * this for their own view.
     */
    private void showMo(boolean is) {
        //设置背景
        if (is) {
            switch (themeSelect) {
                case 1:
                    tvMo.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select));
                    break;
                case 2:
                    tvMo.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_two));
                    break;
                case 3:
                    tvMo.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_three));
                    break;
                case 4:
                    tvMo.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_four));
                    break;
                default:
                    tvMo.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select));
                    break;
            }
            tvMo.setTextColor(getResources().getColor(R.color.white));

        } else {
            tvMo.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_no));
            tvMo.setTextColor(getResources().getColor(R.color.text_select_no));
        }
    }

    private void showTu(boolean is) {
        if (is) {

            switch (themeSelect) {
                case 1:
                    tvTu.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select));
                    break;
                case 2:
                    tvTu.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_two));
                    break;
                case 3:
                    tvTu.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_three));
                    break;
                case 4:
                    tvTu.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_four));
                    break;
                default:
                    tvTu.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select));
                    break;
            }
            tvTu.setTextColor(getResources().getColor(R.color.white));

        } else {
            tvTu.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_no));
            tvTu.setTextColor(getResources().getColor(R.color.text_select_no));
        }
    }

    private void showWe(boolean is) {
        if (is) {

            switch (themeSelect) {
                case 1:
                    tvWe.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select));
                    break;
                case 2:
                    tvWe.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_two));
                    break;
                case 3:
                    tvWe.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_three));
                    break;
                case 4:
                    tvWe.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_four));
                    break;
                default:
                    tvWe.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select));
                    break;
            }
            tvWe.setTextColor(getResources().getColor(R.color.white));

        } else {
            tvWe.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_no));
            tvWe.setTextColor(getResources().getColor(R.color.text_select_no));
        }
    }

    private void showTh(boolean is) {
        if (is) {

            switch (themeSelect) {
                case 1:
                    tvTh.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select));
                    break;
                case 2:
                    tvTh.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_two));
                    break;
                case 3:
                    tvTh.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_three));
                    break;
                case 4:
                    tvTh.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_four));
                    break;
                default:
                    tvTh.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select));
                    break;
            }
            tvTh.setTextColor(getResources().getColor(R.color.white));

        } else {
            tvTh.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_no));
            tvTh.setTextColor(getResources().getColor(R.color.text_select_no));
        }
    }

    private void showFr(boolean is) {
        if (is) {

            switch (themeSelect) {
                case 1:
                    tvFr.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select));
                    break;
                case 2:
                    tvFr.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_two));
                    break;
                case 3:
                    tvFr.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_three));
                    break;
                case 4:
                    tvFr.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_four));
                    break;
                default:
                    tvFr.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select));
                    break;
            }
            tvFr.setTextColor(getResources().getColor(R.color.white));

        } else {
            tvFr.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_no));
            tvFr.setTextColor(getResources().getColor(R.color.text_select_no));
        }
    }

    private void showSa(boolean is) {
        if (is) {

            switch (themeSelect) {
                case 1:
                    tvSa.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select));
                    break;
                case 2:
                    tvSa.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_two));
                    break;
                case 3:
                    tvSa.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_three));
                    break;
                case 4:
                    tvSa.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_four));
                    break;
                default:
                    tvSa.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select));
                    break;
            }
            tvSa.setTextColor(getResources().getColor(R.color.white));

        } else {
            tvSa.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_no));
            tvSa.setTextColor(getResources().getColor(R.color.text_select_no));
        }
    }

    private void showSu(boolean is) {
        if (is) {

            switch (themeSelect) {
                case 1:
                    tvSu.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select));
                    break;
                case 2:
                    tvSu.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_two));
                    break;
                case 3:
                    tvSu.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_three));
                    break;
                case 4:
                    tvSu.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_four));
                    break;
                default:
                    tvSu.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select));
                    break;
            }
            tvSu.setTextColor(getResources().getColor(R.color.white));

        } else {
            tvSu.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_no));
            tvSu.setTextColor(getResources().getColor(R.color.text_select_no));
        }
    }

    /**
     * Repaints all seven toggles from the flags; it does not touch tvRepeat, so callers follow it
     * with repeatChange.
     */
    private void showWeek() {
        showMo(isMo);
        showTu(isTu);
        showWe(isWe);
        showTh(isTh);
        showFr(isFr);
        showSa(isSa);
        showSu(isSu);
    }

    /**
     * 重复的改变
     */
    private void showOneDay() {
        // Each preset overwrites all seven flags, repaints and recomputes the summary; the repeat
        // dialog's states 0 to 3 call them. Clearing every flag yields repeatState 0.
        isMo = false;
        isTu = false;
        isWe = false;
        isTh = false;
        isFr = false;
        isSa = false;
        isSu = false;
        showWeek();
        repeatChange();
    }

    /**
     * Monday to Friday on and the weekend off, which repeatChange maps to state 1.
     */
    private void showWorkDay() {
        isMo = true;
        isTu = true;
        isWe = true;
        isTh = true;
        isFr = true;
        isSa = false;
        isSu = false;
        showWeek();
        repeatChange();
    }

    /**
     * All seven days on, which repeatChange maps to state 2.
     */
    private void showEveryDay() {
        isMo = true;
        isTu = true;
        isWe = true;
        isTh = true;
        isFr = true;
        isSa = true;
        isSu = true;
        showWeek();
        repeatChange();
    }

    /**
     * Only Saturday and Sunday on, which repeatChange maps to state 3.
     */
    private void showWeekend() {
        isMo = false;
        isTu = false;
        isWe = false;
        isTh = false;
        isFr = false;
        isSa = true;
        isSu = true;
        showWeek();
        repeatChange();
    }

    /**
     * Checks the flags in order: none set gives 0, exactly Monday to Friday gives 1, all seven
     * gives 2, exactly Saturday and Sunday gives 3, and anything else falls through to 4. For
     * example Monday and Wednesday alone match none of the first four and give 4.
     */
    private void repeatChange() {
        if (!isMo && !isTu && !isWe && !isTh && !isFr && !isSa && !isSu) {
            tvRepeat.setText(getResources().getString(R.string.one_day));
            repeatState = 0;
            return;
        }
        if (isMo && isTu && isWe && isTh && isFr && !isSa && !isSu) {
            tvRepeat.setText(getResources().getString(R.string.work_day));
            repeatState = 1;
            return;
        }
        if (isMo && isTu && isWe && isTh && isFr && isSa && isSu) {
            tvRepeat.setText(getResources().getString(R.string.every_day));
            repeatState = 2;
            return;
        }
        if (!isMo && !isTu && !isWe && !isTh && !isFr && isSa && isSu) {
            tvRepeat.setText(getResources().getString(R.string.weekend));
            repeatState = 3;
            return;
        }
        //自定义
        tvRepeat.setText(getResources().getString(R.string.custom));
        repeatState = 4;
    }

    /**
     * 展示状态
     */
    private void showMusicBg(boolean is) {
        // When on, the row gets the theme drawable and the music_select icon; when off, the
        // neutral drawable and music_select_no. showVibrationBg does the same for the vibration
        // row.
        if (is) {
            switch (themeSelect) {
                case 1:
                    relaMusic.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select));
                    break;
                case 2:
                    relaMusic.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_two));
                    break;
                case 3:
                    relaMusic.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_three));
                    break;
                case 4:
                    relaMusic.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_four));
                    break;
                default:
                    relaMusic.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select));
                    break;
            }
            imgMusic.setImageDrawable(getResources().getDrawable(R.mipmap.music_select));
        } else {
            relaMusic.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_no));
            imgMusic.setImageDrawable(getResources().getDrawable(R.mipmap.music_select_no));
        }
    }

    private void showVibrationBg(boolean is) {
        if (is) {

            switch (themeSelect) {
                case 1:
                    relaVibration.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select));
                    break;
                case 2:
                    relaVibration.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_two));
                    break;
                case 3:
                    relaVibration.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_three));
                    break;
                case 4:
                    relaVibration.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_four));
                    break;
                default:
                    relaVibration.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select));
                    break;
            }
            imgVibration.setImageDrawable(getResources().getDrawable(R.mipmap.vibration_select));
        } else {
            relaVibration.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_no));
            imgVibration.setImageDrawable(getResources().getDrawable(R.mipmap.vibration_select_no));
        }
    }


    /**
     * 改变铃声
     */
    private void ringChange(int positionApp, int positionLocal, MusicModel musicModel) {
        // Called from the ring dialog's callback; the three values replace the current choice, and
        // only the title is shown. The parameters shadow the fields, hence the this. prefix.
        this.positionApp = positionApp;
        this.positionLocal = positionLocal;
        this.musicModel = musicModel;
        tvRing.setText(musicModel.getTitle());
    }


    /**
     * 展示方式
     */
    private void wakeupShow(int close) {
        // Maps closeType 0 to 5 to fixed English texts; any other value matches no case and leaves
        // tvWakeup as it was.
        switch (close) {
            case 0:
                tvWakeup.setText("Screen button");
                break;
            case 1:
                tvWakeup.setText("Math problems");
                break;
            case 2:
                tvWakeup.setText("Shaking device");
                break;
            case 3:
                tvWakeup.setText("Entering captcha");
                break;
            case 4:
                tvWakeup.setText("Volume buttons");
                break;
            case 5:
                tvWakeup.setText("Home buttons");
                break;
        }
    }

    /**
     * 24小时制的小时换算后显示
     */
    private void wheelShowTime(int hour, int min) {
        if (hour > 11) {
            wheelShowTime(hour - 12, min, 1);
        } else {
            wheelShowTime(hour, min, 0);
        }
    }

    /**
     * 12小时制的小时加上午/下午显示
     */
    private void wheelShowTime(final int hour, final int min, final int timeOfDay) {
        // Each setValue is posted to its picker, so it runs on the main thread after the current
        // work, such as onCreate, has finished and the view is attached. The minute wheel takes
        // min directly.
        pickerMin.post(new Runnable() {
            @Override
            public void run() {
                pickerMin.setValue(min);
            }
        });
        // The 24-hour hour wheel is set from the 12-hour triple: hour 6 with timeOfDay 1 goes to
        // 18, hour 6 with timeOfDay 0 stays 6, and hour 0 with timeOfDay 1 gives 12.
        if (is24) {
            if (timeOfDay == 0) {
                pickerHour.post(new Runnable() {
                    @Override
                    public void run() {
                        pickerHour.setValue(hour);
                    }
                });
            } else {
                pickerHour.post(new Runnable() {
                    @Override
                    public void run() {
                        pickerHour.setValue(hour + 12);
                    }
                });
            }
        } else {
            // In 12-hour mode the hour index and the AM/PM index are used as they are.
            pickerHour.post(new Runnable() {
                @Override
                public void run() {
                    pickerHour.setValue(hour);
                }
            });
            pickerTimeOfDay.post(new Runnable() {
                @Override
                public void run() {
                    pickerTimeOfDay.setValue(timeOfDay);
                }
            });
        }
    }

    /**
     * 保存值
     */
    private void saveClock(int type) {
        // With type 0 it saves: a new alarm registers its id and takes a flag, and the alarm is
        // written under id at the end. Any other type, as preview uses, only fills alarmClock from
        // the screen and writes nothing. Both types send event pairs for repeat states 0 to 3 and
        // close types 0 to 5.
        if (isCreat) {
            // Create mode builds a fresh AlarmClock on every call, so a preview followed by save
            // stores a different object than the one previewed; edit mode fills the loaded alarm
            // in place.
            alarmClock = new AlarmClock();
            if (type == 0) {
                //将id保存到本地
                List<String> alarmId = CustomSharedPreferences.newInstance(this).getAlarmId();
                // The stored id list may be absent before the first alarm, so an empty list is
                // started.
                if (alarmId == null) {
                    alarmId = new ArrayList<>();
                }
                // id takes the new alarm's own id, the key that putAlarm uses at the end of this
                // method.
                id = alarmClock.getId();
                alarmId.add(id);
                CustomSharedPreferences.newInstance(this).putAlarmId(alarmId);
            }
        }

        // Only a newly saved alarm takes a flag: it gets the stored counter and the counter is
        // bumped, so with a stored 5 this alarm gets 5 and the next new alarm 6. Edited alarms
        // keep the flag they were loaded with.
        if (type == 0 && isCreat) {
            //更新flag值
            int flag = CustomSharedPreferences.newInstance(this).getFlag();
            alarmClock.setFlag(flag);
            CustomSharedPreferences.newInstance(this).putFlag(flag + 1);
        }
        // setPlay(true) runs on every call, whatever the loaded alarm held.
        alarmClock.setPlay(true);
        //获取分钟数
        alarmClock.setMin(pickerMin.getValue());
        //24小时和12小时有差异
        if (is24) {
            // The 24-hour wheel value is split back into 12-hour form: 18 is stored as hour 6 with
            // timeOfDay 1, 11 as 11 with 0, and 12 as 0 with 1.
            int hour = pickerHour.getValue();
            if (hour > 11) {
                alarmClock.setHour(hour - 12);
                alarmClock.setTimeOfDay(1);
            } else {
                alarmClock.setHour(hour);
                alarmClock.setTimeOfDay(0);
            }
        } else {
            // In 12-hour mode the wheel indexes are stored directly; hour index 0 is the one
            // labelled 12.
            alarmClock.setHour(pickerHour.getValue());
            alarmClock.setTimeOfDay(pickerTimeOfDay.getValue());
        }

        //音乐和模式
        alarmClock.setMusic(isMusic);
        // The ring choice and both positions are stored together as last set by ringChange,
        // initState or the create defaults.
        alarmClock.setMusicModel(musicModel);
        alarmClock.setMusicPositionApp(positionApp);
        alarmClock.setMusicPositionLocal(positionLocal);
        alarmClock.setVibration(isVibration);
        //一周七天重复条件
        alarmClock.setMo(isMo);
        alarmClock.setTu(isTu);
        alarmClock.setWe(isWe);
        alarmClock.setTh(isTh);
        alarmClock.setFr(isFr);
        alarmClock.setSa(isSa);
        alarmClock.setSu(isSu);
        //重复类型 0-4
        alarmClock.setTimeType(repeatState);
        // Event names differ between create and edit; repeatState 4 has no branch here and sends
        // nothing.
        if (isCreat) {
            if (repeatState == 0) {
                new FirebaseManager(this, getString(R.string.clock_once));
                new FaceBookManager(this, getString(R.string.clock_once));
            } else if (repeatState == 1) {
                new FirebaseManager(this, getString(R.string.clock_workday));
                new FaceBookManager(this, getString(R.string.clock_workday));
            } else if (repeatState == 2) {
                new FirebaseManager(this, getString(R.string.clock_everyday));
                new FaceBookManager(this, getString(R.string.clock_everyday));
            } else if (repeatState == 3) {
                new FirebaseManager(this, getString(R.string.clock_weekend));
                new FaceBookManager(this, getString(R.string.clock_weekend));
            }
        } else {
            if (repeatState == 0) {
                new FirebaseManager(this, getString(R.string.edit_once));
                new FaceBookManager(this, getString(R.string.edit_once));
            } else if (repeatState == 1) {
                new FirebaseManager(this, getString(R.string.edit_workday));
                new FaceBookManager(this, getString(R.string.edit_workday));
            } else if (repeatState == 2) {
                new FirebaseManager(this, getString(R.string.edit_everyday));
                new FaceBookManager(this, getString(R.string.edit_everyday));
            } else if (repeatState == 3) {
                new FirebaseManager(this, getString(R.string.edit_weekend));
                new FaceBookManager(this, getString(R.string.edit_weekend));
            }
        }

        if (repeatState == 0) {
            //是否重复
            alarmClock.setRepeat(false);
        } else {
            // Only repeatState 0, no day chosen, is stored as non-repeating; states 1 to 4 all set
            // repeat.
            alarmClock.setRepeat(true);
        }
        // The label is read from tvLable, not the lable field, so a name set through the label
        // dialog is saved.
        alarmClock.setLable(tvLable.getText().toString());
        alarmClock.setCloseType(closeType);

        // The close type picks one event pair; values outside 0 to 5 send none.
        if (isCreat) {
            switch (closeType) {
                case 0:
                    new FirebaseManager(this, getString(R.string.cscreen));
                    new FaceBookManager(this, getString(R.string.cscreen));
                    break;
                case 1:
                    new FirebaseManager(this, getString(R.string.math));
                    new FaceBookManager(this, getString(R.string.math));
                    break;
                case 2:
                    new FirebaseManager(this, getString(R.string.shake2));
                    new FaceBookManager(this, getString(R.string.shake2));
                    break;
                case 3:
                    new FirebaseManager(this, getString(R.string.captcha));
                    new FaceBookManager(this, getString(R.string.captcha));
                    break;
                case 4:
                    new FirebaseManager(this, getString(R.string.volume));
                    new FaceBookManager(this, getString(R.string.volume));
                    break;
                case 5:
                    new FirebaseManager(this, getString(R.string.home));
                    new FaceBookManager(this, getString(R.string.home));
                    break;
            }
        } else {
            switch (closeType) {
                case 0:
                    new FirebaseManager(this, getString(R.string.edit_cscreen));
                    new FaceBookManager(this, getString(R.string.edit_cscreen));
                    break;
                case 1:
                    new FirebaseManager(this, getString(R.string.edit_math));
                    new FaceBookManager(this, getString(R.string.edit_math));
                    break;
                case 2:
                    new FirebaseManager(this, getString(R.string.edit_shake));
                    new FaceBookManager(this, getString(R.string.edit_shake));
                    break;
                case 3:
                    new FirebaseManager(this, getString(R.string.edit_captcha));
                    new FaceBookManager(this, getString(R.string.edit_captcha));
                    break;
                case 4:
                    new FirebaseManager(this, getString(R.string.edit_volume));
                    new FaceBookManager(this, getString(R.string.edit_volume));
                    break;
                case 5:
                    new FirebaseManager(this, getString(R.string.edit_home));
                    new FaceBookManager(this, getString(R.string.edit_home));
                    break;
            }
        }

        // Only type 0 persists; id came from the intent when editing, or from the new alarm above
        // when creating.
        if (type == 0) {
            //实体类保存到本地
            CustomSharedPreferences.newInstance(this).putAlarm(id, alarmClock);
        }
    }


    /**
     * 启动闹钟
     */
    public void startClock() {
        // Passes the current alarmClock to ClockManager.setting; saveClock must have filled it
        // first, which the save click does.
        new ClockManager(this, alarmClock).setting();
    }

    /**
     * 铃声切换弹窗
     */
    public void ringDialogShow() {

        // Opens the ring picker with the mode, the permission flag and the current positions; its
        // callback goes through ringChange. Both the ring row click and the permission result
        // reach this method.
        new RingChangeDialog(this, R.style.Dialog)
                .setCreat(isCreat)
                .setPermissionExit(permissionExit)
                .setPosition(positionApp, positionLocal)
                .setRingChange(new RingChangeDialog.RingChange() {
                    @Override
                    public void onRingChange(int position, int positionLocal, MusicModel musicModel) {
                        ringChange(position, positionLocal, musicModel);
                    }
                })
                .setTopIsShow(false)//false设置顶部布局隐藏
                .show();
    }

    /**
     * Every view registered in initView ends up here, switched on its id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back button sends its event pair and finishes at once, unlike the back key,
            // which goes through back() and may ask first.
            case R.id.img_back:
                if (isCreat) {
                    new FirebaseManager(AlarmClockCreatActivity.this, getString(R.string.creat_back));
                    new FaceBookManager(AlarmClockCreatActivity.this, getString(R.string.creat_back));
                } else {
                    new FirebaseManager(AlarmClockCreatActivity.this, getString(R.string.edit_back));
                    new FaceBookManager(AlarmClockCreatActivity.this, getString(R.string.edit_back));
                }
                finish();
                break;
            case R.id.img_ok:
                // Reachable only in edit mode (img_ok is hidden when creating). After confirmation
                // the schedule is cancelled, the id is removed from the id list, the stored alarm
                // is removed, and then showAd runs.
                new AdCustomDialog(this, R.style.Dialog)
                        .setName("Are you sure to exit？")
                        .setClick(new AdCustomDialog.Click() {
                            @Override
                            public void onClickListenner(boolean is) {
                                if (is) {
                                    new FirebaseManager(AlarmClockCreatActivity.this, getString(R.string.edit_delete));
                                    new FaceBookManager(AlarmClockCreatActivity.this, getString(R.string.edit_delete));
                                    // Both ClockManager calls use alarmClock as loaded, before the
                                    // id leaves the list and the stored copy is removed.
                                    new ClockManager(AlarmClockCreatActivity.this, alarmClock).closeClock(false);
                                    new ClockManager(AlarmClockCreatActivity.this, alarmClock).clockChange(false, true);
                                    // The id is dropped from the stored list, which is written
                                    // back before the alarm itself is removed.
                                    List<String> alarmId = CustomSharedPreferences.newInstance(AlarmClockCreatActivity.this).getAlarmId();
                                    alarmId.remove(id);
                                    CustomSharedPreferences.newInstance(AlarmClockCreatActivity.this).putAlarmId(alarmId);
                                    CustomSharedPreferences.newInstance(AlarmClockCreatActivity.this).removeAlarm2(id);
                                    showAd();
                                }
                            }
                        })
                        .show();
                break;
            case R.id.rela_lable:
                // The dialog starts from the current label text, and the name its callback returns
                // replaces tvLable's text whatever the boolean.
                new LableChangeDialog(this, R.style.Dialog)
                        .setContent(tvLable.getText().toString())
                        .setLableChangeOnClickListenner(new LableChangeDialog.LableChangeOnClickListenner() {
                            @Override
                            public void onClickListenner(boolean is, String name) {
                                tvLable.setText(name);
                            }
                        })
                        .setTitle("Lable")
                        .show();
                break;
            case R.id.rela_music:
                // Music cannot be turned off while vibration is already off: with music on and
                // vibration off the click only shows a toast. Otherwise it flips isMusic and
                // repaints the row.
                if (isMusic && !isVibration) {
                    ToastManager.showToast(AlarmClockCreatActivity.this, 1, "Bell and vibration must choose one！");
                    return;
                }
                if (isMusic) {
                    isMusic = false;
                } else {
                    isMusic = true;
                }
                showMusicBg(isMusic);
                break;
            case R.id.rela_repeat:
                if (isCreat) {
                    new FirebaseManager(AlarmClockCreatActivity.this, getString(R.string.clock_repeat));
                    new FaceBookManager(AlarmClockCreatActivity.this, getString(R.string.clock_repeat));
                } else {
                    new FirebaseManager(AlarmClockCreatActivity.this, getString(R.string.edit_repeat));
                    new FaceBookManager(AlarmClockCreatActivity.this, getString(R.string.edit_repeat));
                }

                // The dialog opens on the current repeatState, and states 0 to 3 apply the
                // matching preset method.
                new RepeatChangeDialog(this, R.style.Dialog)
                        .setRepeatState(repeatState)
                        .setRepeatChange(new RepeatChangeDialog.RepeatChange() {
                            @Override
                            public void onRepeatChange(int state) {
                                switch (state) {
                                    case 0:
                                        showOneDay();
                                        break;
                                    case 1:
                                        showWorkDay();
                                        break;
                                    case 2:
                                        showEveryDay();
                                        break;
                                    case 3:
                                        showWeekend();
                                        break;
                                    case 4:
                                        break;
                                }
                            }
                        })
                        .setTitle("Repeat")
                        .show();
                break;
            case R.id.rela_ring:
                if (isCreat) {
                    new FirebaseManager(AlarmClockCreatActivity.this, getString(R.string.clock_ringtone));
                    new FaceBookManager(AlarmClockCreatActivity.this, getString(R.string.clock_ringtone));
                } else {
                    new FirebaseManager(AlarmClockCreatActivity.this, getString(R.string.edit_ringtone));
                    new FaceBookManager(AlarmClockCreatActivity.this, getString(R.string.edit_ringtone));
                }
                // READ_EXTERNAL_STORAGE is a runtime permission from API 23; below that it is
                // granted at install, so permissionExit is set and the dialog opens at once.
                if (Build.VERSION.SDK_INT >= 23) {
                    int permissionState = AlarmClockCreatActivity.this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (permissionState != PackageManager.PERMISSION_GRANTED) {
                        // The dialog then opens from onRequestPermissionsResult, whose case 0
                        // matches this request code.
                        AlarmClockCreatActivity.this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    } else {
                        permissionExit = true;
                        ringDialogShow();
                    }
                } else {
                    permissionExit = true;
                    ringDialogShow();
                }
                break;
            case R.id.rela_vibration:
                // Same guard as for music: vibration cannot be turned off while music is off.
                if (isVibration && !isMusic) {
                    ToastManager.showToast(AlarmClockCreatActivity.this, 1, "Bell and vibration must choose one！");
                    return;
                }
                if (isVibration) {
                    isVibration = false;
                } else {
                    isVibration = true;
                }
                showVibrationBg(isVibration);
                break;
            case R.id.rela_wakeup:
                if (isCreat) {
                    new FirebaseManager(AlarmClockCreatActivity.this, getString(R.string.method));
                    new FaceBookManager(AlarmClockCreatActivity.this, getString(R.string.method));
                } else {
                    new FirebaseManager(AlarmClockCreatActivity.this, getString(R.string.edit_method));
                    new FaceBookManager(AlarmClockCreatActivity.this, getString(R.string.edit_method));
                }
                // The dialog opens on closeType; its callback stores the new code and rewrites
                // tvWakeup.
                new WakeupChangeDialog(this, R.style.Dialog)
                        .setWakeup(closeType)
                        .setWakeupChange(new WakeupChangeDialog.WakeupChange() {
                            @Override
                            public void onWakeupChange(int state) {
                                closeType = state;
                                wakeupShow(state);
                            }
                        })
                        .setTitle("Wakeup Mode")
                        .show();
                break;
            case R.id.tv_delete:
                //存储按钮
                if (isCreat) {
                    new FirebaseManager(AlarmClockCreatActivity.this, getString(R.string.creat_ok));
                    new FaceBookManager(AlarmClockCreatActivity.this, getString(R.string.creat_ok));
                } else {
                    new FirebaseManager(AlarmClockCreatActivity.this, getString(R.string.edit_ok));
                    new FaceBookManager(AlarmClockCreatActivity.this, getString(R.string.edit_ok));
                }
                // Order: saveClock(0) writes the alarm first, an edited alarm then goes through
                // closeClock(false), startClock hands it to ClockManager.setting, and showAd
                // finishes the screen last.
                saveClock(0);
                if (!isCreat) {
                    new ClockManager(this, alarmClock).closeClock(false);
                }
                startClock();
                showAd();
                break;
            case R.id.tv_fr:
                // Each day toggle flips its flag, repaints that one view and recomputes the
                // summary; for example turning Saturday off from every day leaves six days and
                // state 4.
                if (isFr) {
                    isFr = false;
                } else {
                    isFr = true;
                }
                showFr(isFr);
                repeatChange();
                break;
            case R.id.tv_mo:
                if (isMo) {
                    isMo = false;
                } else {
                    isMo = true;
                }
                showMo(isMo);
                repeatChange();
                break;
            case R.id.tv_preview:
                //预览按钮
                if (isCreat) {
                    new FirebaseManager(AlarmClockCreatActivity.this, getString(R.string.preview));
                    new FaceBookManager(AlarmClockCreatActivity.this, getString(R.string.preview));
                } else {
                    new FirebaseManager(AlarmClockCreatActivity.this, getString(R.string.edit_preview));
                    new FaceBookManager(AlarmClockCreatActivity.this, getString(R.string.edit_preview));
                }
                // Fills alarmClock from the screen without storing it, so the preview shows the
                // unsaved settings. When editing, the stored alarm is read back afterwards, so
                // back() still compares the screen with it.
                saveClock(1);
                WakeupActivity.startActivity(AlarmClockCreatActivity.this, alarmClock, true);
                if (!isCreat) {
                    alarmClock = CustomSharedPreferences.newInstance(this).getAlarm(id);
                }
                break;
            case R.id.tv_sa:
                if (isSa) {
                    isSa = false;
                } else {
                    isSa = true;
                }
                showSa(isSa);
                repeatChange();
                break;
            case R.id.tv_su:
                if (isSu) {
                    isSu = false;
                } else {
                    isSu = true;
                }
                showSu(isSu);
                repeatChange();
                break;
            case R.id.tv_th:
                if (isTh) {
                    isTh = false;
                } else {
                    isTh = true;
                }
                showTh(isTh);
                repeatChange();
                break;
            case R.id.tv_tu:
                if (isTu) {
                    isTu = false;
                } else {
                    isTu = true;
                }
                showTu(isTu);
                repeatChange();
                break;
            case R.id.tv_we:
                if (isWe) {
                    isWe = false;
                } else {
                    isWe = true;
                }
                showWe(isWe);
                repeatChange();
                break;
        }
    }

    /**
     * The back key is consumed and routed to back(); other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Create mode always confirms before finishing. Edit mode reads the wheels the same way
     * saveClock does, and finishes without asking only when every compared value matches the
     * stored alarm.
     */
    public void back() {
        if (isCreat) {
            new AdCustomDialog(this, R.style.Dialog)
                    .setName("Give up setting alarm clock？")
                    .setClick(new AdCustomDialog.Click() {
                        @Override
                        public void onClickListenner(boolean is) {
                            if (is) {
                                finish();
                            }
                        }
                    })
                    .show();
        } else {
            int min = pickerMin.getValue();
            int hour, timeOfDay;
            //是否24小时显示
            if (is24) {
                // Same split as in saveClock: wheel value 18 becomes hour 6 with timeOfDay 1, so
                // it compares with the stored 12-hour values.
                hour = pickerHour.getValue();
                if (hour > 11) {
                    hour = hour - 12;
                    timeOfDay = 1;
                } else {
                    timeOfDay = 0;
                }
            } else {
                hour = pickerHour.getValue();
                timeOfDay = pickerTimeOfDay.getValue();
            }

            // The ringtone is compared by its two positions only, not by musicModel, and the label
            // by tvLable's text.
            if (alarmClock.getHour() == hour &&
                    alarmClock.getMin() == min &&
                    alarmClock.getTimeOfDay() == timeOfDay &&
                    alarmClock.isMo() == isMo &&
                    alarmClock.isTu() == isTu &&
                    alarmClock.isWe() == isWe &&
                    alarmClock.isTh() == isTh &&
                    alarmClock.isFr() == isFr &&
                    alarmClock.isSa() == isSa &&
                    alarmClock.isSu() == isSu &&
                    alarmClock.getMusicPositionApp() == positionApp &&
                    alarmClock.getMusicPositionLocal() == positionLocal &&
                    alarmClock.isMusic() == isMusic &&
                    alarmClock.isVibration() == isVibration &&
                    alarmClock.getLable().equals(tvLable.getText().toString()) &&
                    alarmClock.getCloseType() == closeType) {
                //没变化
                finish();
            } else {
                //弹窗提示
                new AdCustomDialog(this, R.style.Dialog)
                        .setName("Give up setting alarm clock？")
                        .setClick(new AdCustomDialog.Click() {
                            @Override
                            public void onClickListenner(boolean is) {
                                if (is) {
                                    if (isCreat) {
                                        new FirebaseManager(AlarmClockCreatActivity.this, getString(R.string.creat_back));
                                        new FaceBookManager(AlarmClockCreatActivity.this, getString(R.string.creat_back));
                                    } else {
                                        new FirebaseManager(AlarmClockCreatActivity.this, getString(R.string.edit_back));
                                        new FaceBookManager(AlarmClockCreatActivity.this, getString(R.string.edit_back));
                                    }

                                    finish();
                                }
                            }
                        })
                        .show();
            }
        }
    }


    /**
     * 绑定服务，播放声音
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        // The binder is cast to MediaPlayerService.MediaBinder to reach the service instance; the
        // field initializer runs before onCreate, so bindService receives a non-null connection.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mediaPlayerService = ((MediaPlayerService.MediaBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared when the service connection is lost, so the null check in onDestroy skips
            // the stop call.
            mediaPlayerService = null;
        }
    };
}
