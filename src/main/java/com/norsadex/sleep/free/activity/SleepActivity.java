/*
 * Runs the sleep countdown screen: it builds a list of sleep tracks, binds to MediaPlayerService,
 * and lets the user swipe between tracks while the service counts down the chosen hours and
 * minutes. Launch data (hour, min, track) arrives through a nested bundle, initState builds the
 * track list and binds the service, and initView wires the pager, page dots, clock text and the
 * hold-to-stop control. Once connected, the service receives the track URI and the start time,
 * then reports each tick or a cancel back through SleepThreadChange. Those reports pass through
 * handler, which redraws the clock or ends the screen.
 */
package com.norsadex.sleep.free.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.model.BgmModel;
import com.norsadex.sleep.free.service.MediaPlayerService;
import com.norsadex.sleep.free.tools.CustomSharedPreferences;
import com.norsadex.sleep.free.tools.DensityUtil;
import com.norsadex.sleep.free.tools.FaceBookManager;
import com.norsadex.sleep.free.tools.FirebaseManager;
import com.norsadex.sleep.free.tools.FontPlay;
import com.norsadex.sleep.free.tools.ThemeColorManager;
import com.norsadex.sleep.free.widget.TestView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Swiping the pager changes both the playing track and the full-screen background. Holding the
 * TestView control ends the session, and the back key is swallowed so the screen cannot be left
 * that way.
 */
public class SleepActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    ImageView imgBg;
    TestView test;
    TextView tvTime;
    RelativeLayout rela, rela2;
    List<BgmModel> list;
    BgmModel musicModel;
    ViewPager viewPager;
    List<Integer> integerList;
    LinearLayout lineDian;
    List<View> dianList;
    /**
     * Index into both list and integerList, which are kept parallel, so list.get(i) is drawn with
     * background integerList.get(i).
     */
    int position;
    int backgroundColor20;
    Typeface typeface;
    /**
     * Countdown values shown by clockTextShow. hour and min come from the intent and second starts
     * at 0, and all three are overwritten by each tick the service reports through starting.
     */
    int hour, min, second = 0;
    public MediaPlayerService mediaPlayerService;
    /**
     * Progress of the hold-to-stop ring, advanced by startplay from 0 towards mTotalProgress.
     */
    private int mCurrentProgress;
    private int mTotalProgress;
    private Handler mHandler = new Handler();
    /**
     * True between ACTION_DOWN and ACTION_UP on the TestView. startplay reads it on each tick to
     * decide whether to keep advancing or to reset.
     */
    private boolean isClick;

    /**
     * Wraps the extras in an inner Bundle under the key "bundle", and initState reads the same
     * keys back from it, so the key names in both places must stay in step.
     */
    public static void startActivity(Context context, int hour, int min, BgmModel musicModel) {
        Intent intent = new Intent(context, SleepActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("hour", hour);
        bundle.putInt("min", min);
        bundle.putSerializable("music", musicModel);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    /**
     * 开始增加进度
     */
    private void startplay() {
        // Each run adds 3 and reposts itself 20 ms later while the finger is down. From 0 the
        // values climb 3, 6, …, 99, 102, so the ring passes 100 after 34 ticks, about 680 ms, and
        // the loop then stops because 102 is not below 100.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mCurrentProgress < mTotalProgress) {
                    if (isClick) {
                        mCurrentProgress += 3;
                        mHandler.postDelayed(this, 20);
                        test.setProgress(mCurrentProgress);
                    } else {
                        // Releasing the finger lets the next tick reset the ring to 0 without
                        // reposting, which ends the loop.
                        mCurrentProgress = 0;
                        test.setProgress(mCurrentProgress);
                    }
                }
            }
        });
    }

    /**
     * 初始化变量
     */
    private void initVariable() {
        // The value that stops startplay's loop. It is set again on each initView call.
        mTotalProgress = 100;
        mCurrentProgress = 0;
    }

    /**
     * The service needs list and position, so both must be filled before bindService is called.
     * initState does this by building the list first and binding last.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            MediaPlayerService.MediaBinder mediaBinder = (MediaPlayerService.MediaBinder) iBinder;
            //获取Service
            mediaPlayerService = mediaBinder.getService();
            mediaPlayerService.creatMediaPlay("sleep_creat", list.get(position).getUrl2());
            // Starts the sleep timer from the current second, min and hour. At this point second
            // is still 0.
            mediaPlayerService.sleep_start(second, min, hour);
            mediaPlayerService.setSleepThreadChange(new MediaPlayerService.SleepThreadChange() {
                @Override
                public void isStart(int secont_now, int min_now, int hour_now) {
                    // Service reports are forwarded into handler messages so that the clock text
                    // and finish() run on the thread that owns handler.
                    starting(secont_now, min_now, hour_now);
                }

                @Override
                public void isCancel() {
                    handlerCancel();
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mediaPlayerService = null;
        }
    };

    /**
     * Saves the reported time and posts message 0, which makes handler call countDown to redraw
     * the clock from these fields.
     */
    public void starting(int secont_now, int min_now, int hour_now) {
        second = secont_now;
        min = min_now;
        hour = hour_now;
        handler.sendEmptyMessage(0);
    }

    public void countDown() {
        clockTextShow(hour, min, second);
    }

    /**
     * Posts message 1. handler logs the stop event and then calls cancel.
     */
    public void handlerCancel() {
        handler.sendEmptyMessage(1);
    }

    /**
     * Stops the service's sleep timer before closing the screen. It needs mediaPlayerService to be
     * connected.
     */
    public void cancel() {
        mediaPlayerService.sleep_cancel();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep);
        typeface = new FontPlay(this, getString(R.string.font_medium)).getTypeface();
        initState();
        initView();
    }

    /**
     * Reads the launch extras and the theme background, builds list and integerList in matching
     * order, finds the index of the requested track, and finally binds the service.
     */
    private void initState() {
        backgroundColor20 = new ThemeColorManager(this).getBackgroundColor20();
        Bundle bundle = getIntent().getBundleExtra("bundle");
        hour = bundle.getInt("hour");
        min = bundle.getInt("min");
        musicModel = (BgmModel) bundle.getSerializable("music");
        list = new ArrayList<>();
        integerList = new ArrayList<>();
        dianList = new ArrayList<>();
        StringBuffer stringBuffer = new StringBuffer(Environment.getExternalStorageDirectory()
                .toString());
        stringBuffer.append("/Download/");
        // Prefix for URIs of raw resources in this package. Appending a resource id gives a
        // playable URI for a bundled track.
        String pinjie = "android.resource://com.norsadex.sleep.free/";

        // The three tracks bundled in raw resources are always added first, in this order, so
        // indexes 0 to 2 always refer to them.
        BgmModel patterBgmModel = new BgmModel();
        patterBgmModel.setTitle("PATTER RAIN");
        patterBgmModel.setExit(true);
        patterBgmModel.setImgUrl("sleep_bgm_patter");
        patterBgmModel.setUrl("");
        patterBgmModel.setUrl2(pinjie + R.raw.rain);
        patterBgmModel.setJindu(-1);
        list.add(patterBgmModel);
        integerList.add(R.mipmap.sleep_bgm_patter2);

        BgmModel smallBgmModel = new BgmModel();
        smallBgmModel.setTitle("SMALL STREAM");
        smallBgmModel.setExit(true);
        smallBgmModel.setImgUrl("sleep_bgm_small");
        smallBgmModel.setUrl("");
        smallBgmModel.setUrl2(pinjie + R.raw.forest);
        smallBgmModel.setJindu(-1);
        list.add(smallBgmModel);
        integerList.add(R.mipmap.sleep_bgm_small2);

        BgmModel fireplaceBgmModel = new BgmModel();
        fireplaceBgmModel.setTitle("FIREPLACE");
        fireplaceBgmModel.setExit(true);
        fireplaceBgmModel.setImgUrl("sleep_bgm_fireplace");
        fireplaceBgmModel.setUrl("");
        fireplaceBgmModel.setUrl2(pinjie + R.raw.fire);
        fireplaceBgmModel.setJindu(-1);
        list.add(fireplaceBgmModel);
        integerList.add(R.mipmap.sleep_bgm_fireplace2);

        // Each downloaded track is added only when bgmIsExit confirms its file in Download is
        // complete. Later indexes therefore depend on which files are present on the device.
        if (bgmIsExit("RAIN EAVES.m4a")) {
            BgmModel rainBgmModel = new BgmModel();
            rainBgmModel.setTitle("RAIN EAVES");
            rainBgmModel.setExit(bgmIsExit("RAIN EAVES.m4a"));
            rainBgmModel.setImgUrl("sleep_bgm_rain");
            rainBgmModel.setUrl("");
            rainBgmModel.setUrl2(stringBuffer.toString() + "RAIN EAVES.m4a");
            rainBgmModel.setJindu(-1);
            list.add(rainBgmModel);
            integerList.add(R.mipmap.sleep_bgm_rain2);
        }

        if (bgmIsExit("GENTLE LAKE.m4a")) {
            BgmModel gentleBgmModel = new BgmModel();
            gentleBgmModel.setTitle("GENTLE LAKE");
            gentleBgmModel.setExit(bgmIsExit("GENTLE LAKE.m4a"));
            gentleBgmModel.setImgUrl("sleep_bgm_gentle");
            gentleBgmModel.setUrl("");
            gentleBgmModel.setUrl2(stringBuffer.toString() + "GENTLE LAKE.m4a");
            gentleBgmModel.setJindu(-1);
            list.add(gentleBgmModel);
            integerList.add(R.mipmap.sleep_bgm_gentle2);
        }

        if (bgmIsExit("DRIFTING BOTTLE.m4a")) {
            BgmModel driftingBgmModel = new BgmModel();
            driftingBgmModel.setTitle("DRIFTING BOTTLE");
            driftingBgmModel.setExit(bgmIsExit("DRIFTING BOTTLE.m4a"));
            driftingBgmModel.setImgUrl("sleep_bgm_drifting");
            driftingBgmModel.setUrl("");
            driftingBgmModel.setUrl2(stringBuffer.toString() + "DRIFTING BOTTLE.m4a");
            driftingBgmModel.setJindu(-1);
            list.add(driftingBgmModel);
            integerList.add(R.mipmap.sleep_bgm_drifting2);
        }

        if (bgmIsExit("MID-SUMMER.m4a")) {
            BgmModel midBgmModel = new BgmModel();
            midBgmModel.setTitle("MID-SUMMER");
            midBgmModel.setExit(bgmIsExit("MID-SUMMER.m4a"));
            midBgmModel.setImgUrl("sleep_bgm_mid");
            midBgmModel.setUrl("");
            midBgmModel.setUrl2(stringBuffer.toString() + "MID-SUMMER.m4a");
            midBgmModel.setJindu(-1);
            list.add(midBgmModel);
            integerList.add(R.mipmap.sleep_bgm_mid2);
        }

        if (bgmIsExit("WONDERFUL TIME.m4a")) {
            BgmModel wonderfulBgmModel = new BgmModel();
            wonderfulBgmModel.setTitle("WONDERFUL TIME");
            wonderfulBgmModel.setExit(bgmIsExit("WONDERFUL TIME.m4a"));
            wonderfulBgmModel.setImgUrl("sleep_bgm_wonderful");
            wonderfulBgmModel.setUrl("");
            wonderfulBgmModel.setUrl2(stringBuffer.toString() + "WONDERFUL TIME.m4a");
            wonderfulBgmModel.setJindu(-1);
            list.add(wonderfulBgmModel);
            integerList.add(R.mipmap.sleep_bgm_wonderful2);
        }

        // Matches the requested track by title. If no title matches, position keeps its default of
        // 0 and the first bundled track is used.
        for (int i = 0; i < list.size(); i++) {
            String title = list.get(i).getTitle();
            if (title.equals(musicModel.getTitle())) {
                position = i;
                break;
            }
        }
        Intent intentMediaPlay = new Intent(this, MediaPlayerService.class);
        intentMediaPlay.setAction("sleep_creat");
        bindService(intentMediaPlay, serviceConnection, BIND_AUTO_CREATE);
    }

    private void initView() {
        rela = findViewById(R.id.rela);
        rela2 = findViewById(R.id.rela2);
        rela2.setBackgroundDrawable(getResources().getDrawable(backgroundColor20));
        imgBg = findViewById(R.id.img_bg);
        // The initial background comes from integerList at position, which is why position must
        // already be set by initState.
        imgBg.setImageDrawable(getResources().getDrawable(integerList.get(position)));
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new MyAdapter());
        // Opens the pager on the requested track. The dots and background below use the same index
        // so that all three agree.
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Switches playback to the selected page's track, then moves the dot highlight and
                // fades in the matching background.
                mediaPlayerService.creatMediaPlay("sleep_creat", list.get(position).getUrl2());
                dianShow(position);
                backgroundShow(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tvTime = findViewById(R.id.tv_time);
        tvTime.setTypeface(typeface);
        clockTextShow(hour, min, second);
        lineDian = findViewById(R.id.line_dian);
        // Builds one dot per track, each 5 dp square. All dots except the first get a 5 px left
        // margin, and the dot at position starts highlighted.
        int wh5 = DensityUtil.dip2px(this, 5);
        lineDian.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View view = new View(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(wh5, wh5);
            if (i != 0) {
                layoutParams.setMargins(5, 0, 0, 0);
            }
            view.setLayoutParams(layoutParams);
            if (i == position) {
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewpager_dian_select));
            } else {
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewpager_dian_select_no));
            }
            lineDian.addView(view);
            // dianList keeps the dots in list order so that dianShow can re-highlight one by
            // index.
            dianList.add(view);
        }

        // 初始化变量
        initVariable();
        // 初始化试图并添加动作监听
        test = findViewById(R.id.test);
        test.setTypeface(typeface);
        // Runs when TestView reports its change. It logs the end event to both analytics managers,
        // stops playback and then cancels the sleep timer.
        test.setViewChange(new TestView.ViewChange() {
            @Override
            public void onViewChange(boolean isStart) {
                new FirebaseManager(SleepActivity.this, getString(R.string.sleep_end2));
                new FaceBookManager(SleepActivity.this, getString(R.string.sleep_end2));//facebook
                mediaPlayerService.stopMediaPlay();
                cancel();
            }
        });
        test.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true on ACTION_DOWN claims the gesture, so the matching ACTION_UP also
                // reaches this listener and can clear isClick.
                boolean handled = false;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isClick = true;
                        // 初始化
                        mCurrentProgress = 0;
                        // 开始增加进度
                        startplay();
                        handled = true;

                        break;
                    case MotionEvent.ACTION_UP:
                        isClick = false;
                        break;
                    default:
                        break;
                }

                return handled;
            }
        });
    }

    /**
     * Stacks a new full-screen ImageView in rela showing integerList.get(i) and fades it in over
     * 10 ms. When the fade ends, the child at index 0 of rela is removed.
     */
    public void backgroundShow(int i) {
        ImageView img = new ImageView(SleepActivity.this);
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT));
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        img.setBackgroundDrawable(null);
        rela.addView(img);
        img.setImageDrawable(getResources().getDrawable(integerList.get(i)));
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(10);
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rela.removeViewAt(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        img.startAnimation(animation);
    }

    /**
     * Gives the dot at index i the selected drawable and every other dot the unselected one.
     */
    public void dianShow(int i) {
        for (int j = 0; j < list.size(); j++) {
            if (j == i) {
                dianList.get(j).setBackgroundDrawable(getResources().getDrawable(R.drawable.viewpager_dian_select));
            } else {
                dianList.get(j).setBackgroundDrawable(getResources().getDrawable(R.drawable.viewpager_dian_select_no));
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        }
    }

    @Override
    public boolean onLongClick(View view) {
        int id = view.getId();
        switch (id) {
        }
        return false;
    }

    // bgm是否存在
    private boolean bgmIsExit(String name) {
        boolean isExit = false;
        File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        if (file.exists() && file.isFile()) {
            long bgmSize = CustomSharedPreferences.newInstance(this).getBgmSize(name);
            if (bgmSize != 0 && bgmSize <= file.length()) {
                isExit = true;
            }
        }
        return isExit;
    }

    /**
     * Pads each field below 10 with a leading zero, so (1, 5, 9) shows as "01:05:09". Values of
     * 100 or more print in full, so (100, 0, 0) shows as "100:00:00".
     */
    public void clockTextShow(int hour, int min, int second) {
        StringBuffer stringBuffer = new StringBuffer();
        if (hour < 10) {
            stringBuffer.append("0" + hour);
        } else {
            stringBuffer.append(hour);
        }
        stringBuffer.append(":");
        if (min < 10) {
            stringBuffer.append("0" + min);
        } else {
            stringBuffer.append(min);
        }
        stringBuffer.append(":");
        if (second < 10) {
            stringBuffer.append("0" + second);
        } else {
            stringBuffer.append(second);
        }
        tvTime.setText(stringBuffer.toString());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown = false;
        switch (keyCode) {
            // Back returns false without calling super, so the default back handling that would
            // close the activity never runs.
            case KeyEvent.KEYCODE_BACK://返回键
                break;
            default:
                onKeyDown = super.onKeyDown(keyCode, event);
                break;
        }
        return onKeyDown;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The binding made in onCreate is released whether or not it is connected.
        unbindService(serviceConnection);
    }

    /**
     * Pager over list: each page inflates sleep_adapter_item and shows the mipmap whose name is
     * the track's imgUrl.
     */
    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = LayoutInflater.from(SleepActivity.this).inflate(R.layout.sleep_adapter_item, null);
            ImageView img = view.findViewById(R.id.img);
            // Looks up the drawable id by name at runtime, so each imgUrl in initState must name
            // an existing mipmap resource.
            int i = getResources().getIdentifier(list.get(position).getImgUrl(), "mipmap", getPackageName());
            img.setImageDrawable(getResources().getDrawable(i));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Created along with the activity, so its messages run on the thread that created it. what 0
     * redraws the clock and what 1 logs a stop event and ends the session.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                //倒计时刷新
                case 0:
                    countDown();
                    break;
                //取消
                case 1:
                    new FirebaseManager(SleepActivity.this, getString(R.string.sleep_stop2));
                    new FaceBookManager(SleepActivity.this, getString(R.string.sleep_stop2));
                    cancel();
                    break;
            }
        }
    };
}
