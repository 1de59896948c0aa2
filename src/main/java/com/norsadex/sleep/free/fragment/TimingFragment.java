/*
 * Lets the user set a countdown of up to 12:59:59 on three number pickers and then start, pause,
 * continue or cancel it, and choose the music played when it ends. The countdown state and the
 * chosen music are kept in the host MainActivity's mediaPlayerService, so a newly created view
 * reads them back in onCreateView and writes them out again on picker changes, in onStop and in
 * ringChange. The buttons call the service's timing_start and timing_cancel. Tick and finish
 * updates enter through starting and handlerCancel, which post to a Handler so the view changes
 * run on its looper. uiShow reads isStart, isStop and the time fields to choose which pickers and
 * buttons show.
 */
package com.norsadex.sleep.free.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.activity.MainActivity;
import com.norsadex.sleep.free.activity.TimingCloseActivity;
import com.norsadex.sleep.free.model.MusicModel;
import com.norsadex.sleep.free.receiver.WakeLockReceiver;
import com.norsadex.sleep.free.tools.FaceBookManager;
import com.norsadex.sleep.free.tools.FirebaseManager;
import com.norsadex.sleep.free.tools.FontPlay;
import com.norsadex.sleep.free.tools.ThemeColorManager;
import com.norsadex.sleep.free.tools.ToastManager;
import com.norsadex.sleep.free.widget.dialog.RingChangeDialog;

/**
 * Every cast of context to MainActivity assumes the fragment is attached to that activity; any
 * other host throws ClassCastException on first use.
 */
public class TimingFragment extends Fragment implements View.OnClickListener {
    NumberPickerView pickerHour;
    NumberPickerView pickerMin;
    NumberPickerView pickerSecond;
    NumberPickerView.OnValueChangeListener hourValueChangeListener;
    NumberPickerView.OnValueChangeListener minValueChangeListener;
    NumberPickerView.OnValueChangeListener secondValueChangeListener;

    Context context;
    TextView tvTime, tvStart, tvPause, tvCancel, tvContinue, tvMusic, tvMusic2;
    RelativeLayout relaMusic;
    CardView cvStart, cvCancel, cvPause, cvContinue;
    /**
     * Remaining or chosen time. While idle the pickers set these fields; once started, starting
     * overwrites them on each update.
     */
    int hour, min, second;
    /**
     * isStart is true while counting, isStop while paused. uiShow reads the pair as three states:
     * idle, running or paused.
     */
    boolean isStart = false;
    boolean isStop = false;
    /**
     * True only when a non-zero time is set (uiShow keeps this in step) or after a tick arrives;
     * the start button refuses to act while it is false.
     */
    boolean isClick = false;

    /**
     * Selection indexes passed to RingChangeDialog and returned by it; -1 here is simply the value
     * stored until a choice is made.
     */
    int positionApp = 0;
    int positionLocal = -1;

    MusicModel musicModel;
    WakeLockReceiver wakeLockReceiver;

    Vibrator vibrate;
    /**
     * Set to true when the finished countdown has launched TimingCloseActivity, and never reset
     * here.
     */
    public boolean musicStart;
    Typeface typeface;
    Typeface typeface2;
    int ripple230, ripple2, ripple;
    int backgroundColor2, backgroundColor230, backgroundColor;
    int cancelRipple;
    /**
     * Becomes true when storage read permission is granted, or on platforms below API 23; nothing
     * here clears it. It tells RingChangeDialog whether it may use local files.
     */
    boolean permissionExit;

    public static TimingFragment newInstance() {
        return new TimingFragment();
    }

    @Override
    public void onAttach(Context context) {
        // Saved before anything else because onCreateView and every handler depend on this field.
        this.context = context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The medium face goes to the time and music labels, and the bold face to the four
        // buttons.
        typeface = new FontPlay(context, context.getString(R.string.font_medium)).getTypeface();
        typeface2 = new FontPlay(context, context.getString(R.string.font_bold)).getTypeface();
        View inflate = inflater.inflate(R.layout.fragment_timing, container, false);
        //初始化主题效果问题
        initState();

        tvTime = inflate.findViewById(R.id.tv_time);
        // initState has to run before this point, because backgroundColor and the ripple fields
        // are resource ids that initState fills in; while they are still 0 these lookups fail.
        tvTime.setTextColor(context.getResources().getColor(backgroundColor));
        pickerHour = inflate.findViewById(R.id.picker_hour);
        pickerMin = inflate.findViewById(R.id.picker_min);
        pickerSecond = inflate.findViewById(R.id.picker_second);
        initPickerView();

        tvMusic = inflate.findViewById(R.id.tv_music);
        tvMusic2 = inflate.findViewById(R.id.tv_music2);
        relaMusic = inflate.findViewById(R.id.rela_music);
        relaMusic.setBackgroundDrawable(context.getResources().getDrawable(ripple));
        cvStart = inflate.findViewById(R.id.cv_start);
        tvStart = inflate.findViewById(R.id.tv_start);

        tvPause = inflate.findViewById(R.id.tv_pause);
        cvPause = inflate.findViewById(R.id.cv_pause);

        cvCancel = inflate.findViewById(R.id.cv_cancel);
        tvCancel = inflate.findViewById(R.id.tv_cancel);
        tvCancel.setBackgroundDrawable(context.getResources().getDrawable(cancelRipple));

        cvContinue = inflate.findViewById(R.id.cv_continue);
        tvContinue = inflate.findViewById(R.id.tv_continue);
        tvContinue.setBackgroundDrawable(context.getResources().getDrawable(ripple2));

        relaMusic.setOnClickListener(this);
        tvStart.setOnClickListener(this);
        tvPause.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvContinue.setOnClickListener(this);

        tvTime.setTypeface(typeface);
        tvMusic.setTypeface(typeface);
        tvMusic2.setTypeface(typeface);

        tvStart.setTypeface(typeface2);
        tvPause.setTypeface(typeface2);
        tvCancel.setTypeface(typeface2);
        tvContinue.setTypeface(typeface2);
        // When the service exists, the fragment takes on its countdown state, so a view rebuilt
        // during a countdown shows the same time and buttons. When it does not exist, the fields
        // keep their defaults.
        if (((MainActivity) context).mediaPlayerService != null) {
            isStart = ((MainActivity) context).mediaPlayerService.timing_isStart;
            isStop = ((MainActivity) context).mediaPlayerService.timing_isStop;
            hour = ((MainActivity) context).mediaPlayerService.timing_hour_now;
            pickerHour.setValue(hour);
            min = ((MainActivity) context).mediaPlayerService.timing_min_now;
            pickerMin.setValue(min);
            second = ((MainActivity) context).mediaPlayerService.timing_secont_now;
            pickerSecond.setValue(second);

            positionApp = ((MainActivity) context).mediaPlayerService.timingPositionApp;
            positionLocal = ((MainActivity) context).mediaPlayerService.timingPositionLocal;
            musicModel = ((MainActivity) context).mediaPlayerService.musicModel;

            // Without a stored choice, the music defaults to the bundled "avignon" raw resource,
            // addressed through an android.resource URI built from the package name and the raw
            // id.
            if (musicModel == null) {
                musicModel = new MusicModel();
                musicModel.setTitle("Avignon");
                String pinjie = "android.resource://com.norsadex.sleep.free/";
                musicModel.setUrl(pinjie + R.raw.avignon);
            }
        } else {
            musicModel = new MusicModel();
            musicModel.setTitle("Avignon");
            String pinjie = "android.resource://com.norsadex.sleep.free/";
            musicModel.setUrl(pinjie + R.raw.avignon);
        }
        // The fields are filled in before this point, so uiShow chooses its layout from the
        // restored state rather than from the defaults.
        tvMusic.setText(musicModel.getTitle());
        showView();
        uiShow();
        return inflate;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 0 is the storage read request made in onClick. Granted or denied, the
        // dialog still opens; a denial only leaves permissionExit as it was.
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionExit = true;
                    Log.e("onRequestPer ", "aaa");
                    ringDialogShow();
                } else {
                    ringDialogShow();
                }
            // Case 0 has no break, so it falls through into default, which just breaks.
            default:
                break;
        }
    }

    public void initPickerView() {
        // The three listeners work the same way. First they copy the current fields into the
        // service, which are still the values from before this change, and only then do they store
        // newVal. So the service sees a new value after the next change or in onStop.
        hourValueChangeListener = new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                if (((MainActivity) context).mediaPlayerService != null) {
                    ((MainActivity) context).mediaPlayerService.timing_hour_now = hour;
                    ((MainActivity) context).mediaPlayerService.timing_min_now = min;
                    ((MainActivity) context).mediaPlayerService.timing_secont_now = second;
                }
                // During a countdown, picker movement, including the resets from pickerTo, does
                // not touch the time fields, which then belong to the service's ticks.
                if (!isStart) {
                    hour = newVal;
                    uiShow();
                }
            }
        };
        minValueChangeListener = new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                if (((MainActivity) context).mediaPlayerService != null) {
                    ((MainActivity) context).mediaPlayerService.timing_hour_now = hour;
                    ((MainActivity) context).mediaPlayerService.timing_min_now = min;
                    ((MainActivity) context).mediaPlayerService.timing_secont_now = second;
                }
                if (!isStart) {
                    min = newVal;
                    uiShow();
                }
            }
        };
        secondValueChangeListener = new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                if (((MainActivity) context).mediaPlayerService != null) {
                    ((MainActivity) context).mediaPlayerService.timing_hour_now = hour;
                    ((MainActivity) context).mediaPlayerService.timing_min_now = min;
                    ((MainActivity) context).mediaPlayerService.timing_secont_now = second;
                }
                if (!isStart) {
                    second = newVal;
                    uiShow();
                }
            }
        };

        // Labels are padded to two digits. Entry i belongs to value i, so hours run from "00" to
        // "12".
        String[] hourString = new String[13];
        for (int i = 0; i < 13; i++) {
            if (i < 10) {
                hourString[i] = "0" + i;
            } else {
                hourString[i] = "" + i;
            }
        }
        pickerHour.setDisplayedValues(hourString);
        pickerHour.setMinValue(0);
        pickerHour.setMaxValue(12);
        pickerHour.setOnValueChangedListener(hourValueChangeListener);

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
        pickerMin.setOnValueChangedListener(minValueChangeListener);

        // The seconds picker reuses the minute labels "00" to "59", since both ranges are 0 to 59.
        pickerSecond.setDisplayedValues(minString);
        pickerSecond.setMinValue(0);
        pickerSecond.setMaxValue(59);
        pickerSecond.setOnValueChangedListener(secondValueChangeListener);
    }

    private void showView() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initState() {
        // The values stored here are resource ids for colors and ripple drawables, not resolved
        // colors; callers pass them to getColor or getDrawable.
        ThemeColorManager colorManager = new ThemeColorManager(context);
        backgroundColor = colorManager.getBackgroundColor();
        backgroundColor2 = colorManager.getBackgroundColor2();
        backgroundColor230 = colorManager.getBackgroundColor230();
        ripple230 = colorManager.getRipple230();
        ripple2 = colorManager.getRipple2();
        ripple = colorManager.getRipple();
        cancelRipple = colorManager.getCancelRipple();
        // The receiver is registered on the host context for screen-off and close-system-dialogs
        // broadcasts, once for the fragment however often its view is made. onDestroy unregisters it.
        if (wakeLockReceiver == null) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            wakeLockReceiver = new WakeLockReceiver();
            context.registerReceiver(wakeLockReceiver, filter);
        }
    }

    private void ringDialogShow() {
        // Opens the music chooser at the current selection. A choice returns through ringChange,
        // which updates this fragment and the service.
        RingChangeDialog ringChangeDialog = new RingChangeDialog(context, R.style.Dialog);
        ringChangeDialog.setPermissionExit(permissionExit)
                .setPosition(positionApp, positionLocal)
                .setRingChange(new RingChangeDialog.RingChange() {
                    @Override
                    public void onRingChange(int positionApp, int positionLocal, MusicModel musicModel) {
                        ringChange(positionApp, positionLocal, musicModel);
                    }
                })
                .setTopIsShow(false)
                .show();
    }

    @Override
    public void onClick(View v) {
        // Every branch first constructs a FirebaseManager and a FaceBookManager with an event-name
        // string and does not keep either instance.
        switch (v.getId()) {
            case R.id.rela_music:
                new FirebaseManager(context, context.getString(R.string.ringtone));
                new FaceBookManager(context, context.getString(R.string.ringtone));
                // Runtime permissions start at API 23. Below that the permission was granted at
                // install, so the dialog opens straight away with permissionExit set.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // The result arrives in onRequestPermissionsResult with request code 0,
                        // and the dialog opens from there instead.
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    } else {
                        permissionExit = true;
                        ringDialogShow();
                    }
                } else {
                    permissionExit = true;
                    ringDialogShow();
                }
                break;
            case R.id.tv_start:
                if (isClick) {
                    // The service takes the time as seconds, minutes, hours, in that order.
                    // threadStateChange(false) then turns isStart from false to true and shows
                    // only Pause.
                    new FirebaseManager(context, context.getString(R.string.start));
                    new FaceBookManager(context, context.getString(R.string.start));
                    ((MainActivity) context).mediaPlayerService.timing_start(second, min, hour);
                    threadStateChange(false);
                } else {
                    new FirebaseManager(context, context.getString(R.string.ctiming));
                    new FaceBookManager(context, context.getString(R.string.ctiming));
                    ToastManager.showToast(getActivity(), 1, "Please set the time");
                }
                break;
            case R.id.tv_pause:
                // Stops the service countdown with true, which marks a pause.
                // threadStateChange(true) turns isStart off and sets isStop, so Cancel and
                // Continue appear.
                new FirebaseManager(context, context.getString(R.string.pause));
                new FaceBookManager(context, context.getString(R.string.pause));
                ((MainActivity) context).mediaPlayerService.timing_cancel(true);
                threadStateChange(true);
                break;
            case R.id.tv_cancel:
                new FirebaseManager(context, context.getString(R.string.cancel));
                new FaceBookManager(context, context.getString(R.string.cancel));
                ((MainActivity) context).mediaPlayerService.timing_cancel(false);
                // Clears the time and both flags, so the pickers and the Start button come back.
                init();
                break;
            case R.id.tv_continue:
                new FirebaseManager(context, context.getString(R.string.timingcontinue));
                new FaceBookManager(context, context.getString(R.string.timingcontinue));
                ((MainActivity) context).mediaPlayerService.timing_start(second, min, hour);
                // Resumes from the remaining time kept in the fields. isStart goes back to true
                // and, since isStop is false, only Pause shows.
                threadStateChange(false);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Takes the remaining time and marks the countdown as set and not paused. The text update is
     * sent as message 0 to the handler, so it runs on the handler's looper and not on the caller's
     * thread.
     */
    public void starting(int secont_now, int min_now, int hour_now) {
        isClick = true;
        isStop = false;
        second = secont_now;
        min = min_now;
        hour = hour_now;
        handler.sendEmptyMessage(0);
    }

    /**
     * Sends message 1, which logs the end, resets the fragment and starts the closing music on the
     * handler's looper.
     */
    public void handlerCancel() {
        handler.sendEmptyMessage(1);
    }

    public void countDown() {
        clockTextShow(hour, min, second);
    }

    /**
     * Pads each part to two digits, so hour 1, minute 5 and second 30 give "01:05:30". Values of
     * 10 or more are written as they are.
     */
    public void clockTextShow(int hour, int min, int second) {
        StringBuffer sb = new StringBuffer();
        if (hour < 10) {
            sb.append("0" + hour);
        } else {
            sb.append(hour);
        }
        sb.append(":");

        if (min < 10) {
            sb.append("0" + min);
        } else {
            sb.append(min);
        }
        sb.append(":");

        if (second < 10) {
            sb.append("0" + second);
        } else {
            sb.append(second);
        }

        tvTime.setText(sb.toString());
    }

    /**
     * The end of a countdown: first the state returns to idle, then the chosen music's activity is
     * launched.
     */
    public void cancel() {
        init();
        startMusic();
    }

    /**
     * With all three fields at zero, uiShow takes its idle branch and shows only Start, with
     * isClick false.
     */
    public void init() {
        second = 0;
        min = 0;
        hour = 0;
        isStart = false;
        isStop = false;
        isClick = false;
        uiShow();
    }

    /**
     * Opens TimingCloseActivity with the URL of the selected or default music.
     */
    public void startMusic() {
        musicStart = true;
        TimingCloseActivity.startActivity(context, musicModel.getUrl());
    }

    /**
     * Four layouts. Running shows Pause only. Idle at zero shows a Start styled with ripple230,
     * which cannot start anything. Paused shows Cancel and Continue. Idle with a time set shows a
     * Start styled with ripple2, which can start.
     */
    public void uiShow() {
        // The clock text replaces the pickers whenever the countdown is running or paused.
        timeShow(isStart || isStop);
        if (isStart) {
            cvCancel.setVisibility(View.GONE);
            cvContinue.setVisibility(View.GONE);
            cvStart.setVisibility(View.GONE);
            cvPause.setVisibility(View.VISIBLE);
        } else {
            // An all-zero time cannot be started, so isClick is cleared here and the Start click
            // only shows the "Please set the time" toast.
            if (min == 0 && hour == 0 && second == 0) {
                cvCancel.setVisibility(View.GONE);
                cvContinue.setVisibility(View.GONE);
                cvPause.setVisibility(View.GONE);
                cvStart.setVisibility(View.VISIBLE);
                tvStart.setBackgroundDrawable(getResources().getDrawable(ripple230));
                isClick = false;
            } else {
                // Paused, so the countdown can be continued or cancelled.
                if (isStop) {
                    cvCancel.setVisibility(View.VISIBLE);
                    cvContinue.setVisibility(View.VISIBLE);
                    cvStart.setVisibility(View.GONE);
                    cvPause.setVisibility(View.GONE);
                } else {
                    // Start is hidden and shown again straight after; cvContinue's visibility is
                    // left as it was.
                    cvCancel.setVisibility(View.GONE);
                    cvStart.setVisibility(View.GONE);
                    cvPause.setVisibility(View.GONE);
                    cvStart.setVisibility(View.VISIBLE);
                    tvStart.setBackgroundDrawable(getResources().getDrawable(ripple2));
                }
                isClick = true;
            }
        }
    }

    /**
     * When shown, the clock text takes the pickers' place and is drawn from the current fields.
     * pickerTo resets the hidden pickers so they are at zero when they come back.
     */
    public void timeShow(boolean isShow) {
        if (isShow) {
            pickerHour.setVisibility(View.GONE);
            pickerMin.setVisibility(View.GONE);
            pickerSecond.setVisibility(View.GONE);
            pickerTo();
            clockTextShow(hour, min, second);
            tvTime.setVisibility(View.VISIBLE);
        } else {
            pickerHour.setVisibility(View.VISIBLE);
            pickerMin.setVisibility(View.VISIBLE);
            pickerSecond.setVisibility(View.VISIBLE);
            // When uiShow calls this method, isShow is the same as isStart || isStop, so this
            // branch does nothing there.
            if (isStart || isStop) {
                pickerTo();
            }
            tvTime.setVisibility(View.GONE);
            tvTime.setText("");
        }
    }

    /**
     * Each reset is posted to its own picker's queue, so it runs after the view's pending work and
     * not in the middle of the current call.
     */
    public void pickerTo() {
        pickerHour.post(new Runnable() {
            @Override
            public void run() {
                pickerHour.setValue(0);
            }
        });
        pickerMin.post(new Runnable() {
            @Override
            public void run() {
                pickerMin.setValue(0);
            }
        });
        pickerSecond.post(new Runnable() {
            @Override
            public void run() {
                pickerSecond.setValue(0);
            }
        });
    }

    /**
     * isStart is toggled, not assigned, so this only keeps state right when start or continue
     * calls alternate with pause. For example, after start (false, giving true) and pause (true,
     * giving false), isStart is false and isStop is true.
     */
    public void threadStateChange(boolean isStop) {
        isStart = !isStart;
        this.isStop = isStop;
        uiShow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initState on the same context, so the receiver does not
        // outlive the fragment.
        if (wakeLockReceiver != null) {
            context.unregisterReceiver(wakeLockReceiver);
        }
    }

    /**
     * The new music choice is kept here and also written to the service, so a rebuilt view and the
     * final startMusic call use the same selection.
     */
    private void ringChange(int positionApp, int positionLocal, MusicModel music) {
        this.positionApp = positionApp;
        this.positionLocal = positionLocal;
        this.musicModel = music;
        tvMusic.setText(music.getTitle());
        if (((MainActivity) context).mediaPlayerService != null) {
            ((MainActivity) context).mediaPlayerService.musicModel = musicModel;
            ((MainActivity) context).mediaPlayerService.timingPositionApp = positionApp;
            ((MainActivity) context).mediaPlayerService.timingPositionLocal = positionLocal;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the current time to the service so that onCreateView can restore it when the view
        // is rebuilt.
        if (((MainActivity) context).mediaPlayerService != null) {
            ((MainActivity) context).mediaPlayerService.timing_hour_now = hour;
            ((MainActivity) context).mediaPlayerService.timing_min_now = min;
            ((MainActivity) context).mediaPlayerService.timing_secont_now = second;
        }
    }

    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the fragment. Messages from starting and handlerCancel are handled there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 0 redraws the clock text from the fields that starting has just set.
                case 0://倒计时
                    countDown();
                    break;
                // Message 1 ends the countdown: it logs the stop event, then cancel resets the
                // view and starts the music.
                case 1:
                    new FirebaseManager(context, context.getString(R.string.timing_stop2));
                    new FaceBookManager(context, context.getString(R.string.timing_stop2));
                    cancel();
                    break;
            }
        }
    };

}
