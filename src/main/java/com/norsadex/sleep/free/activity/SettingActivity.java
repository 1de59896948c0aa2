/*
 * Shows and edits the app's settings: 24-hour display, temperature unit, theme color,
 * silence-after minutes, snooze length and alarm repetition count. onCreate loads fonts, then
 * reads the saved values into fields through CustomSharedPreferences and the theme colors through
 * ThemeColorManager. initView binds the views, draws each value and registers this activity as
 * click listener. Each click either writes a preference directly or opens a dialog whose callback
 * stores the new value, updates the field and redraws its label. The change flag lets the back
 * arrow return result code 12, while the hardware back key returns 12 in every case.
 */
package com.norsadex.sleep.free.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsadex.sleep.free.CustomApplication;
import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.tools.CustomSharedPreferences;
import com.norsadex.sleep.free.tools.FaceBookManager;
import com.norsadex.sleep.free.tools.FirebaseManager;
import com.norsadex.sleep.free.tools.FontPlay;
import com.norsadex.sleep.free.tools.ThemeColorManager;
import com.norsadex.sleep.free.widget.dialog.AlarmRepetitionDialog;
import com.norsadex.sleep.free.widget.dialog.SilenceAfterDialog;
import com.norsadex.sleep.free.widget.dialog.SnoozeLengthDialog;
import com.norsadex.sleep.free.widget.dialog.ThemeSelectDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * Application setting page
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bold face for the page title, medium face for row titles and values; both are loaded in
     * onCreate before initView applies them.
     */
    Typeface typeface, typeface2;
    ImageView imgBack, imgNotice, imgIs24;
    /**
     * relaTop is the header bar that topShow recolors; the other rows get the theme ripple as
     * background in initView.
     */
    RelativeLayout relaTop, relaShare, relaRate,
            relaTheme, relaSilence, relaSnooze, relaAlarm;
    LinearLayout lineTheme;
    /**
     * Two color swatches in the theme row, painted by themeShow from backgroundColor and
     * backgroundColor2.
     */
    View viewBg, viewBg2;
    SwitchCompat swiIs24;

    RelativeLayout rela24;

    // Theme color
    int backgroundColor, backgroundColor2, ripple, rippleNo;
    // Whether a setting was changed on this page
    boolean change;


    /**
     * Silence-after length in minutes, read with getClockTime, shown as "N min" and edited through
     * SilenceAfterDialog.
     */
    int clockTime;

    /**
     * Alarm repetition count, shown as "N times" and edited through AlarmRepetitionDialog.
     */
    int clockCount;

    /**
     * Mirrors the 24-hour preference; the switch listener and the img_is24 click both write it and
     * save it at once.
     */
    boolean is24;

    boolean isNotice;

    /**
     * Snooze length in minutes, stored under the sleep-later preference.
     */
    int durationTime;

    /**
     * Saved theme position, passed to ThemeSelectDialog to mark the current choice and replaced by
     * the confirmed one.
     */
    int themePosition;

    /**
     * Value labels of the silence, snooze and repetition rows; the same-named locals inside
     * initView are the row titles, not these.
     */
    TextView tvSilence, tvSnooze, tvAlarm;
    /**
     * Temperature unit toggle: the chosen unit is drawn in the theme's second color and the other
     * in text_select_no.
     */
    TextView tvWeather, tvC, tvF;


    /**
     * Starts with plain startActivity, so a caller that wants result code 12 must start this page
     * with startActivityForResult itself.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Both fonts must exist before initView, which applies them to every label.
        typeface = new FontPlay(this, getString(R.string.font_bold)).getTypeface();
        typeface2 = new FontPlay(this, getString(R.string.font_medium)).getTypeface();

        // initState must run first, because initView reads backgroundColor, ripple and the stored
        // values that it sets.
        initState();
        initView();
    }

    private void initState() {
        // Colors come first so initView can paint the header and swatches; the remaining fields
        // are plain preference reads.
        getThemeColor();
        themePosition = CustomSharedPreferences.newInstance(this).getThemeColor();
        is24 = CustomSharedPreferences.newInstance(this).getIs24();
        durationTime = CustomSharedPreferences.newInstance(this).getSleepLater();
        clockCount = CustomSharedPreferences.newInstance(this).getClockCount();
        clockTime = CustomSharedPreferences.newInstance(this).getClockTime();
    }

    private void getThemeColor() {
        // Called again after a theme is confirmed, once the new position is saved, so these four
        // fields are re-read for the new theme.
        ThemeColorManager themeColorManager = new ThemeColorManager(this);
        backgroundColor = themeColorManager.getBackgroundColor();
        backgroundColor2 = themeColorManager.getBackgroundColor2();
        ripple = themeColorManager.getRipple();
        rippleNo = themeColorManager.getRippleNo();
    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setTypeface(typeface);

        // Back button
        imgBack = findViewById(R.id.img_back);
        tvWeather = findViewById(R.id.tv_weather);
        tvC = findViewById(R.id.tv_c);
        tvF = findViewById(R.id.tv_f);
        // Needs backgroundColor2, already set by initState, and the tvC and tvF views found just
        // above.
        wenduShow(CustomSharedPreferences.newInstance(this).getWenduDanwei());
        relaTop = findViewById(R.id.rela_top);
        relaShare = findViewById(R.id.rela_share);
        relaRate = findViewById(R.id.rela_rate);
        // 24小时显示
        imgNotice = findViewById(R.id.img_notice);
        imgIs24 = findViewById(R.id.img_is24);
        swiIs24 = findViewById(R.id.is24);
        // The switch is set before its listener is attached, so restoring the saved value does not
        // fire the callback and mark a change on open.
        swiIs24.setChecked(is24);
        SwitchCompatThemeChange();
        swiIs24.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                change = true;
                // The field follows the switch, which the img_is24 click also sets.
                is24 = isChecked;
                // Saved at once, so the choice is kept however the page is left.
                CustomSharedPreferences.newInstance(SettingActivity.this).putIs24(is24);
                SwitchCompatThemeChange();
            }
        });
        // Theme color
        lineTheme = findViewById(R.id.line_theme);
        viewBg = findViewById(R.id.view_bg);
        viewBg2 = findViewById(R.id.view_bg2);
        tvSilence = findViewById(R.id.tv_silence);
        tvSilence.setTypeface(typeface2);
        tvSnooze = findViewById(R.id.tv_snooze);
        tvSnooze.setTypeface(typeface2);
        tvAlarm = findViewById(R.id.tv_alarm);
        tvAlarm.setTypeface(typeface2);
        // Set the click
        imgBack.setOnClickListener(this);
        imgNotice.setOnClickListener(this);
        imgIs24.setOnClickListener(this);
        relaRate.setOnClickListener(this);
        relaShare.setOnClickListener(this);
        tvC.setOnClickListener(this);
        tvF.setOnClickListener(this);
        // Set the state
        topShow(backgroundColor);
        noticeShow();
        themeShow();
        silenceShow();
        snoozeShow();
        repetitionsShow();

        rela24 = findViewById(R.id.rela_24);
        relaTheme = findViewById(R.id.rela_theme);
        relaSilence = findViewById(R.id.rela_silence);
        relaSnooze = findViewById(R.id.rela_snooze);
        relaAlarm = findViewById(R.id.rela_alarm);
        // ripple is a drawable resource id from ThemeColorManager, so the row press feedback
        // matches the theme.
        relaTheme.setBackgroundDrawable(getResources().getDrawable(ripple));
        relaSilence.setBackgroundDrawable(getResources().getDrawable(ripple));
        relaSnooze.setBackgroundDrawable(getResources().getDrawable(ripple));
        relaAlarm.setBackgroundDrawable(getResources().getDrawable(ripple));
        relaShare.setBackgroundDrawable(getResources().getDrawable(ripple));
        relaRate.setBackgroundDrawable(getResources().getDrawable(ripple));
        relaTheme.setOnClickListener(this);
        relaSilence.setOnClickListener(this);
        relaSnooze.setOnClickListener(this);
        relaAlarm.setOnClickListener(this);
        // Set the advertisement
        if (((CustomApplication) getApplication()).sdkIsPlay) {
            AdView adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        TextView tvIs24 = findViewById(R.id.tv_is24);
        TextView tvTheme = findViewById(R.id.tv_theme);
        // These locals shadow the fields of the same names for the rest of initView; they hold the
        // row titles from the ...2 ids, so the value labels kept in the fields are not touched
        // here.
        TextView tvSilence = findViewById(R.id.tv_silence2);
        TextView tvSnooze = findViewById(R.id.tv_snooze2);
        TextView tvAlarm = findViewById(R.id.tv_alarm2);
        TextView tvShare = findViewById(R.id.tv_share);
        TextView tvRate = findViewById(R.id.tv_rate);
        tvIs24.setTypeface(typeface2);
        tvTheme.setTypeface(typeface2);
        tvSilence.setTypeface(typeface2);
        tvSnooze.setTypeface(typeface2);
        tvAlarm.setTypeface(typeface2);
        tvShare.setTypeface(typeface2);
        tvRate.setTypeface(typeface2);

        tvWeather.setTypeface(typeface2);
        tvC.setTypeface(typeface2);
        tvF.setTypeface(typeface2);
    }


    private void SwitchCompatThemeChange() {
        CustomSharedPreferences.newInstance(this).getThemeColor();
    }


    /**
     * id must be a color resource: the header takes it as a drawable and, on Lollipop and above
     * where setStatusBarColor exists, the status bar takes it as a color. Both initView and the
     * theme dialog's preview and cancel paths call this.
     */
    private void topShow(int id) {
        // Top color
        relaTop.setBackgroundDrawable(getResources().getDrawable(id));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Set statusBarColor to the theme color:
            window.setStatusBarColor(getResources().getColor(id));
        }
    }

    private void noticeShow() {
        if (isNotice) {
            imgNotice.setImageDrawable(getResources().getDrawable(R.mipmap.open));
        } else {
            imgNotice.setImageDrawable(getResources().getDrawable(R.mipmap.close));
        }
    }

    /**
     * Draws is24 on the image toggle; called after the img_is24 click flips the value.
     */
    private void is24Show() {
        if (is24) {
            imgIs24.setImageDrawable(getResources().getDrawable(R.mipmap.open));
        } else {
            imgIs24.setImageDrawable(getResources().getDrawable(R.mipmap.close));
        }
    }

    private void themeShow() {
        viewBg.setBackgroundDrawable(getResources().getDrawable(backgroundColor));
        viewBg2.setBackgroundDrawable(getResources().getDrawable(backgroundColor2));
    }

    /**
     * Same format the silence dialog callback writes, e.g. clockTime 5 gives "5 min".
     */
    private void silenceShow() {
        tvSilence.setText(clockTime + " min");
    }

    private void snoozeShow() {
        tvSnooze.setText(durationTime + " min");
    }

    private void repetitionsShow() {
        tvAlarm.setText(clockCount + " times");
    }

    /**
     * 0 highlights tvF and greys tvC; any other value highlights tvC. The click handlers pass the
     * same value they store, 1 for tv_c and 0 for tv_f.
     */
    private void wenduShow(int wenduDanwei) {
        if (wenduDanwei == 0) {
            tvC.setTextColor(getResources().getColor(R.color.text_select_no));
            tvF.setTextColor(getResources().getColor(backgroundColor2));
        } else {
            tvF.setTextColor(getResources().getColor(R.color.text_select_no));
            tvC.setTextColor(getResources().getColor(backgroundColor2));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back
            case R.id.img_back:
                // Result 12 is set only when something flagged change; setResult must come before
                // finish for the caller to receive it.
                if (change) {
                    setResult(12);
                }
                finish();
                break;

            case R.id.img_is24:
                // Flip, save, then setChecked: because the checked state really changes, the
                // switch listener also fires and saves the same value a second time.
                change = true;
                is24 = !is24;
                CustomSharedPreferences.newInstance(this).putIs24(is24);
                swiIs24.setChecked(is24);
                is24Show();
                break;



            // The stored unit and the highlight are updated together, so the page never shows a
            // unit other than the saved one.
            case R.id.tv_c:
                change = true;
                CustomSharedPreferences.newInstance(this).putWenduDanwei(1);
                wenduShow(1);
                break;

            case R.id.tv_f:
                change = true;
                CustomSharedPreferences.newInstance(this).putWenduDanwei(0);
                wenduShow(0);
                break;

            // share
            case R.id.rela_share:
                // Each action builds a FirebaseManager and a FaceBookManager with a string
                // resource naming it; the instances are not kept, so whatever they do happens in
                // their constructors.
                new FirebaseManager(this, getString(R.string.share2));
                new FaceBookManager(this, getString(R.string.share2));
                shareText();
                break;
            // Open the app's store page for rating
            case R.id.rela_rate:
                new FirebaseManager(this, getString(R.string.rate));
                new FaceBookManager(this, getString(R.string.rate));
                String packageName = getPackageName();
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // Uses the market scheme with this app's own package name; if no activity handles
                // it the exception is caught below.
                intent.setData(Uri.parse("market://details?id=" + packageName));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No store app on this device: nothing opens.
                }
                break;
            // Theme color
            case R.id.rela_theme:
                new FirebaseManager(this, getString(R.string.theme));
                new FaceBookManager(this, getString(R.string.theme));

                // onPreviewTheme repaints only the header, while onThemeChange either commits the
                // choice or restores the header.
                new ThemeSelectDialog(this, R.style.Dialog)
                        // Set the current color
                        .setPosition(themePosition)
                        .setThemeChange(new ThemeSelectDialog.ThemeChange() {
                            @Override
                            public void onThemeChange(boolean ok, int theme) {
                                // When ok is true, theme is a position from 1 to 4; any other
                                // value skips the event switch but is still saved. When ok is
                                // false, the header returns to backgroundColor, undoing any
                                // preview.
                                if (ok) {
                                    switch (theme) {
                                        case 1:
                                            new FirebaseManager(SettingActivity.this, getString(R.string.theme1));
                                            new FaceBookManager(SettingActivity.this, getString(R.string.theme1));
                                            break;
                                        case 2:
                                            new FirebaseManager(SettingActivity.this, getString(R.string.theme2));
                                            new FaceBookManager(SettingActivity.this, getString(R.string.theme2));
                                            break;
                                        case 3:
                                            new FirebaseManager(SettingActivity.this, getString(R.string.theme3));
                                            new FaceBookManager(SettingActivity.this, getString(R.string.theme3));
                                            break;
                                        case 4:
                                            new FirebaseManager(SettingActivity.this, getString(R.string.theme4));
                                            new FaceBookManager(SettingActivity.this, getString(R.string.theme4));
                                            break;
                                    }

                                    // Order matters: save the position, re-read the colors, then
                                    // repaint the swatches. The header is not redrawn here, so it
                                    // keeps the last previewed color.
                                    themePosition = theme;
                                    change = true;
                                    CustomSharedPreferences.newInstance(SettingActivity.this).putThemeColor(theme);
                                    getThemeColor();
                                    themeShow();
                                } else {
                                    topShow(backgroundColor);
                                }
                            }

                            @Override
                            public void onPreviewTheme(int theme) {
                                // Here theme is a color resource id that topShow uses directly,
                                // not a position.
                                topShow(theme);
                            }
                        })
                        .setTitle("Theme")
                        .show();
                break;
            // Silence after
            case R.id.rela_silence:
                new FirebaseManager(this, getString(R.string.sa));
                new FaceBookManager(this, getString(R.string.sa));
                new SilenceAfterDialog(this, R.style.Dialog)
                        // Show parameters
                        .setSilenceAfter(clockTime)
                        .setSilenceAfterChange(new SilenceAfterDialog.SilenceAfterChange() {
                            @Override
                            public void onSilenceAfterChange(int time) {
                                // Unlike the theme, 24-hour and unit changes, the three dialog
                                // results do not set change, so on their own they do not make the
                                // back arrow return 12.
                                clockTime = time;
                                CustomSharedPreferences.newInstance(SettingActivity.this).putClockTime(time);
                                tvSilence.setText(clockTime + " min");
                            }
                        })
                        .setTitle("Silence After")
                        .show();
                break;

            // Snooze length
            case R.id.rela_snooze:
                new FirebaseManager(this, getString(R.string.sl));
                new FaceBookManager(this, getString(R.string.sl));
                new SnoozeLengthDialog(this, R.style.Dialog)
                        // Display the set parameters
                        .setSnoozeLength(durationTime)
                        .setSnoozeLengthChange(new SnoozeLengthDialog.SnoozeLengthChange() {
                            @Override
                            public void onSnoozeLengthChange(int time) {
                                // Stored with putSleepLater, the same preference initState reads
                                // into durationTime, so the page shows the new value when
                                // reopened.
                                durationTime = time;
                                CustomSharedPreferences.newInstance(SettingActivity.this).putSleepLater(time);
                                tvSnooze.setText(durationTime + " min");
                            }
                        })
                        .setTitle("Snooze Length")
                        .show();
                break;


            // Alarm repetitions
            case R.id.rela_alarm:
                new FirebaseManager(this, getString(R.string.ar));
                new FaceBookManager(this, getString(R.string.ar));
                new AlarmRepetitionDialog(this, R.style.Dialog)
                        .setRepeatChange(new AlarmRepetitionDialog.RePetitionsChange() {
                            @Override
                            public void onRePetitionsChange(int alarmCount) {
                                // Same pattern as the other dialogs: field, then preference, then
                                // a label in the "N times" form that repetitionsShow uses.
                                clockCount = alarmCount;
                                CustomSharedPreferences.newInstance(SettingActivity.this).putClockCount(alarmCount);
                                tvAlarm.setText(clockCount + " times");
                            }
                        })
                        .setAlarmRepetitions(clockCount)
                        .setTitle("Alarm Repetitions")
                        .show();
                break;
        }
    }


    /**
     * Receives the outcome of the shares started in shareText; onResult shows a toast and records
     * an event only for Twitter and Facebook, and onError shows a toast.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(SettingActivity.this, "Share success", Toast.LENGTH_SHORT).show();
            if (platform == SHARE_MEDIA.TWITTER) {

                new FirebaseManager(SettingActivity.this, getString(R.string.twitter));
                new FaceBookManager(SettingActivity.this, getString(R.string.twitter));
            } else if (platform == SHARE_MEDIA.FACEBOOK) {

                new FirebaseManager(SettingActivity.this, getString(R.string.fb));
                new FaceBookManager(SettingActivity.this, getString(R.string.fb));
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(SettingActivity.this, "Share fail", Toast.LENGTH_SHORT).show();
            if (platform == SHARE_MEDIA.TWITTER) {

            } else if (platform == SHARE_MEDIA.FACEBOOK) {

            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

            if (platform == SHARE_MEDIA.TWITTER) {

            } else if (platform == SHARE_MEDIA.FACEBOOK) {

            }
        }
    };





    /**
     * Opens a board listing Facebook and Twitter; picking one starts a second ShareAction with the
     * store page link, sent to Twitter as plain text and to Facebook as a UMWeb link. Both report
     * back through umShareListener.
     */
    private void shareText() {
        new ShareAction(SettingActivity.this).setDisplayList(
                SHARE_MEDIA.FACEBOOK, SHARE_MEDIA.TWITTER)
                .setShareboardclickCallback(new ShareBoardlistener() {

                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        if (share_media == SHARE_MEDIA.TWITTER) {
                            new ShareAction(SettingActivity.this).withText("https://play.google.com/store/apps/details?id=com.norsadex.sleep.free").setPlatform(SHARE_MEDIA.TWITTER).setCallback(umShareListener).share();
                        } else if (share_media == SHARE_MEDIA.FACEBOOK) {
                            UMWeb web = new UMWeb("https://play.google.com/store/apps/details?id=com.norsadex.sleep.free");
                            new ShareAction(SettingActivity.this).withMedia(web).setPlatform(SHARE_MEDIA.FACEBOOK).setCallback(umShareListener).share();
                        }
                    }
                }).open(new ShareBoardConfig().setTitleText("Share application").setCancelButtonText("Cancel"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The hardware back key always returns 12, whatever change holds; returning
                // super's value keeps the default handling, which finishes the activity.
                setResult(12);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


}
