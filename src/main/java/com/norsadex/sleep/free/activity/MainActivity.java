/*
 * Hosts four screens (alarm clock, sleep aid, timer and weather) in a swipeable pager kept in step
 * with a tab bar, under a themed title bar. On creation it binds and starts MediaPlayerService,
 * builds the pages (reusing any the fragment manager restored), and prepares an interstitial ad
 * when sdkIsPlay is set. The service connection forwards timer ticks and cancellations to the
 * timer page. Launches are counted in shared preferences to show a rating prompt, and a
 * new-version report from VersonManager shows an update dialog. Activity results go to the sleep
 * or weather page, a settings result restarts the activity on the current tab, and Back asks
 * before exiting.
 */
package com.norsadex.sleep.free.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsadex.sleep.free.CustomApplication;
import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.fragment.AlarmClockFragment;
import com.norsadex.sleep.free.fragment.SleepFragment;
import com.norsadex.sleep.free.fragment.TimingFragment;
import com.norsadex.sleep.free.fragment.WeatherFragment;
import com.norsadex.sleep.free.service.MediaPlayerService;
import com.norsadex.sleep.free.tools.CustomSharedPreferences;
import com.norsadex.sleep.free.tools.FaceBookManager;
import com.norsadex.sleep.free.tools.FirebaseManager;
import com.norsadex.sleep.free.tools.FontPlay;
import com.norsadex.sleep.free.tools.ThemeColorManager;
import com.norsadex.sleep.free.tools.VersonManager;
import com.norsadex.sleep.free.widget.dialog.AdCustomDialog;
import com.norsadex.sleep.free.widget.dialog.UpdateDialog;
import com.norsadex.sleep.free.widget.dialog.VersonUpdateDialog;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    ViewPager viewPager;
    TabLayout tab_layout;
    FragmentAdapter mAdapter;

    TextView tvTitle;
    ImageView imgSetting;
    TimingFragment timingFragment;
    WeatherFragment weatherFragment;
    /**
     * Holds a resource id, not a color value: it is passed to getColor for the status bar and to
     * getDrawable for the top bar and tab bar backgrounds.
     */
    int backgroundColor;
    RelativeLayout relaTop;
    List<Fragment> fragmentList;
    /**
     * Set when the service connection arrives and cleared when it drops, so it is null before
     * binding completes and after a disconnect.
     */
    public MediaPlayerService mediaPlayerService;

    ImageView imgClock;
    ImageView imgSleep;
    ImageView imgTiming;
    ImageView imgWeather;
    ImageView imgAd;
    SleepFragment sleepFragment;
    InterstitialAd mInterstitialAd;
    AdRequest adRequest;

    /**
     * True from onCreate until onDestroy; the new-version callback shows its dialog only while
     * this is true, so a report arriving after destruction opens nothing.
     */
    boolean isShow = true;

    /**
     * Starts the activity without a position extra, so it opens on the first tab.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK);
        isShow = true;
        // The application-wide flag is cleared when the update dialog is shown, so later creations
        // of this activity in the same process skip the version check.
        if (((CustomApplication) getApplication()).versonIsShow) {
            new VersonManager(this).setHaveNewVerson(haveNewVerson);
        }
        initState();
        initView();

        // Ad setup runs only when sdkIsPlay is set. showAd checks the same flag, so
        // mInterstitialAd is used only after it has been created.
        if (sdkIsPlay) {
            //初始化广告相关
            initAd();
        }

        //评论弹框
        Set<String> dateSet = CustomSharedPreferences.newInstance(this).getLoginTime();
        // A first launch stores today and count 1. Each later launch 1 to 6 days after the stored
        // day raises the count, and the launch that finds count 2 shows the rating dialog and
        // stores 0. The dialog therefore appears on the third counted launch, and the launch after
        // it takes the no-record branch and starts over. The stored day is not moved on a return
        // visit, so every gap is measured from the day the run started.
        int count = CustomSharedPreferences.newInstance(this).getLoginCount();
        int year = 0;
        int day = 0;
        //有登录记录
        if (dateSet != null && count != 0) {
            int num = 0;
            // The first element read is taken as the year and every later one as a day of the
            // year; each day element is compared against today.
            for (String str : dateSet) {
                if (num == 0) {
                    year = Integer.parseInt(str);
                } else {
                    day = Integer.parseInt(str);
                    Calendar cal = Calendar.getInstance();//使用日历类
                    int nowYear = cal.get(Calendar.YEAR);//得到年
                    int nowDay = cal.get(Calendar.DAY_OF_YEAR);
                    if (year == nowYear) { //同一年
                        // Only a gap of 1 to 6 days counts as a return visit; a second launch on
                        // the same day leaves the count unchanged, and one a week or more later
                        // starts again from today as a first launch.
                        if (nowDay - day < 7 && nowDay - day > 0) {
                            if (count != 2) {
                                CustomSharedPreferences.newInstance(MainActivity.this).putLoginCount(count + 1);
                            } else {
                                showUpdateDialog();
                                CustomSharedPreferences.newInstance(MainActivity.this).putLoginCount(0);
                            }
                        } else if (nowDay - day >= 7) {
                            CustomSharedPreferences.newInstance(MainActivity.this).putLoginTime(nowYear, nowDay);
                            CustomSharedPreferences.newInstance(MainActivity.this).putLoginCount(1);
                        }
                    } else {
                        // Across a year boundary the gap is the days left in the stored year plus
                        // today's day of year. Example: stored day 363 of a 365-day year and today
                        // day 2 give 2 + 2 = 4, a return visit. Stored day 300 gives 65 + 2 = 67,
                        // so the record restarts from today.
                        int oldDay = 0;
                        // Leap rule: divisible by 4 but not by 100, or divisible by 400, gives a
                        // 366-day year.
                        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                            oldDay = 366 - day;
                        } else {
                            oldDay = 365 - day;
                        }
                        if (oldDay + nowDay < 7 && oldDay + nowDay > 0) {
                            if (count != 2) {
                                CustomSharedPreferences.newInstance(MainActivity.this).putLoginCount(count + 1);
                            } else {
                                showUpdateDialog();
                                CustomSharedPreferences.newInstance(MainActivity.this).putLoginCount(0);
                            }
                        } else if (oldDay + nowDay >= 7) {
                            CustomSharedPreferences.newInstance(MainActivity.this).putLoginTime(nowYear, nowDay);
                            CustomSharedPreferences.newInstance(MainActivity.this).putLoginCount(1);
                        }
                    }
                }
                num++;
            }
        } else {
            //没有登录记录,第一次登录
            Calendar cal = Calendar.getInstance();//使用日历类
            int year_save = cal.get(Calendar.YEAR);//得到年
            int day_save = cal.get(Calendar.DAY_OF_YEAR);
            CustomSharedPreferences.newInstance(this).putLoginTime(year_save, day_save);
            CustomSharedPreferences.newInstance(this).putLoginCount(1);
        }
    }

    public void initAd() {
        // Created only from onCreate when sdkIsPlay is set; loadAd and showAd work on this
        // instance.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        loadAd();
    }

    public void loadAd() {
        // Skips the request while one is in flight or an ad is already waiting, so repeated calls
        // never start a second load. The AdRequest is built once and reused for every later load.
        if(!mInterstitialAd.isLoading()&&!mInterstitialAd.isLoaded()){
            if (adRequest==null){
                adRequest = new AdRequest.Builder().build();
            }
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Shows the ad only if one has finished loading; otherwise the tap shows nothing. Either way
     * loadAd runs next and requests a new ad unless one is still loading or waiting.
     */
    public void showAd() {
        if (sdkIsPlay){
            mInterstitialAd.isLoaded();
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
            loadAd();
        }

    }

    private void initState() {
        ThemeColorManager themeColorManager = new ThemeColorManager(this);
        backgroundColor = themeColorManager.getBackgroundColor();
        //启动服务
        Intent intent = new Intent(this, MediaPlayerService.class);
        intent.setAction("timing_creat");
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        startService(intent);
        // The list order must match the tab order built in initView (clock, sleep, timing,
        // weather). The pager position and the tab position are used as the same index. A
        // recreated activity takes the pages the fragment manager restored, which the pager reuses.
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(page(0, AlarmClockFragment.newInstance()));
        sleepFragment = (SleepFragment) page(1, SleepFragment.newInstance());
        fragmentList.add(sleepFragment);
        timingFragment = (TimingFragment) page(2, TimingFragment.newInstance());
        fragmentList.add(timingFragment);
        weatherFragment = (WeatherFragment) page(3, WeatherFragment.newInstance());
        fragmentList.add(weatherFragment);
        // Colouring the status bar needs API 21; older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(backgroundColor));
        }

    }

    /**
     * The fragment the pager left at this position (FragmentPagerAdapter's tag), else the new one.
     */
    private Fragment page(int position, Fragment fragment) {
        // On a first creation the fragment manager holds no pages, so the new fragment is used.
        // The casts at the call sites rely on a restored page at each position being of the same
        // class.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
        return restored != null ? restored : fragment;
    }

    private void initView() {
        imgAd = findViewById(R.id.img_ad);
        // The image in the top bar is an animated GIF chosen by the theme; tapping it goes to
        // showAd through onClick.
        Glide.with(this).load(new ThemeColorManager(this).getFengche()).asGif().into(imgAd);
        imgAd.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setTypeface(new FontPlay(this, getString(R.string.font_bold)).getTypeface());
        relaTop = findViewById(R.id.rela_top);
        relaTop.setBackgroundDrawable(getResources().getDrawable(backgroundColor));
        imgSetting = findViewById(R.id.img_setting);
        imgSetting.setOnClickListener(this);
        tab_layout = findViewById(R.id.tab_layout);
        tab_layout.setBackgroundDrawable(getResources().getDrawable(backgroundColor));
        viewPager = findViewById(R.id.viewPager);

        // Each tab uses a custom view whose icon is kept in a field, so showTablayoutItem can dim
        // or highlight it.
        View viewClock = LayoutInflater.from(this).inflate(R.layout.tablayout_item_clock, null);
        TabLayout.Tab tabOne = tab_layout.newTab().setCustomView(viewClock);
        imgClock = viewClock.findViewById(R.id.img_clock);

        View viewSleep = LayoutInflater.from(this).inflate(R.layout.tablayout_item_sleep, null);
        TabLayout.Tab tabTwo = tab_layout.newTab().setCustomView(viewSleep);
        imgSleep = viewSleep.findViewById(R.id.img_sleep);

        View viewTiming = LayoutInflater.from(this).inflate(R.layout.tablayout_item_timing, null);
        TabLayout.Tab tabThree = tab_layout.newTab().setCustomView(viewTiming);
        imgTiming = viewTiming.findViewById(R.id.img_timing);

        // Tabs are added in the same order as fragmentList, so tab index and page index match; the
        // weather tab is added last as index 3.
        tab_layout.addTab(tabOne);
        tab_layout.addTab(tabTwo);
        tab_layout.addTab(tabThree);

        View viewWeather = LayoutInflater.from(this).inflate(R.layout.tablayout_item_weather, null);
        TabLayout.Tab tabWeather = tab_layout.newTab().setCustomView(viewWeather);
        imgWeather = viewWeather.findViewById(R.id.img_weather);
        tab_layout.addTab(tabWeather);

        mAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(mAdapter);
        // The pager and tab listeners call each other. The loop stops because selecting an
        // already-selected tab reports a reselection, which is empty here, and setting the pager
        // to its current item reports no page change.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tab_layout.getTabAt(position).select();
                showTablayoutItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
                showTablayoutItem(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The position extra is set when this activity restarts itself after settings, so the user
        // lands on the tab they left; without it the first tab is shown.
        int position = getIntent().getIntExtra("position", 0);
        viewPager.setCurrentItem(position);
        // Called directly because no listener fires when the requested page is already current, as
        // page 0 is at start; the title and icons would otherwise stay unset.
        showTablayoutItem(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 11 with result 11 goes to the sleep page. Result 12, whatever the request,
        // restarts this activity on the current tab so theme colors and pages are read again. That
        // check comes before requests 13 and 14, which go to the weather page.
        if (requestCode == 11 && resultCode == 11) {
            sleepFragment.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == 12) {
            Intent intent = new Intent(MainActivity.this, MainActivity.class);
            intent.putExtra("position", viewPager.getCurrentItem());
            startActivity(intent);
            finish();
        } else if (requestCode == 13 || requestCode == 14) {
            weatherFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Serves pages straight from the shared list by position; the page count is the list size,
     * four here.
     */
    class FragmentAdapter extends FragmentPagerAdapter {
        List<Fragment> fList;

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        public FragmentAdapter(FragmentManager fm, List<Fragment> fList) {
            super(fm);
            this.fList = fList;
        }

        @Override
        public Fragment getItem(int position) {
            return fList.get(position);
        }

        @Override
        public int getCount() {
            return fList.size();
        }

    }

    private void showUpdateDialog() {
        // Logs a guide event to both analytics helpers when the prompt appears, and a rate event
        // when its listener runs.
        new FirebaseManager(this, getString(R.string.guide));
        new FaceBookManager(this, getString(R.string.guide));
        new UpdateDialog(this, R.style.Dialog)
                .setUpdateOnClickListener(new UpdateDialog.UpdateOnClickListener() {
                    @Override
                    public void onClickListener(boolean isOk) {
                        new FirebaseManager(MainActivity.this, getString(R.string.rate2));
                        new FaceBookManager(MainActivity.this, getString(R.string.rate2));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.norsadex.sleep.free"));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No store app on this device: nothing opens.
                        }
                    }
                })
                .setTopIsShow(false)
                .setCancel("Not yeat")
                .setOk("RATE")
                .show();
    }

    /**
     * Sets all four icons to 30% opacity, then shows the selected one at full opacity, sets its
     * title and logs a screen event. A position outside 0 to 3 leaves every icon dim and the title
     * unchanged.
     */
    private void showTablayoutItem(int position) {
        imgClock.setImageDrawable(getResources().getDrawable(R.mipmap.clock_select));
        imgSleep.setImageDrawable(getResources().getDrawable(R.mipmap.sleep_select));
        imgTiming.setImageDrawable(getResources().getDrawable(R.mipmap.timing_select));
        imgWeather.setImageDrawable(getResources().getDrawable(R.mipmap.weather_select));
        imgClock.setAlpha(0.3f);
        imgSleep.setAlpha(0.3f);
        imgTiming.setAlpha(0.3f);
        imgWeather.setAlpha(0.3f);
        switch (position) {
            case 0:
                tvTitle.setText("Alarm Clock");
                new FirebaseManager(this, getString(R.string.clock2));
                new FaceBookManager(this, getString(R.string.clock2));
                imgClock.setImageDrawable(getResources().getDrawable(R.mipmap.clock_select));
                imgClock.setAlpha(1.0f);
                break;
            case 1:
                tvTitle.setText("Sleep Aid");
                new FirebaseManager(this, getString(R.string.sleep2));

                new FaceBookManager(this, getString(R.string.sleep2));
                imgSleep.setImageDrawable(getResources().getDrawable(R.mipmap.sleep_select));
                imgSleep.setAlpha(1.0f);
                break;
            case 2:
                tvTitle.setText("Timer");
                new FirebaseManager(this, getString(R.string.timing));
                new FaceBookManager(this, getString(R.string.timing));
                imgTiming.setImageDrawable(getResources().getDrawable(R.mipmap.timing_select));
                imgTiming.setAlpha(1.0f);
                break;
            case 3:
                tvTitle.setText("Weather");
                new FirebaseManager(this, getString(R.string.weather));
                new FaceBookManager(this, getString(R.string.weather));
                imgWeather.setImageDrawable(getResources().getDrawable(R.mipmap.weather_select));
                imgWeather.setAlpha(1.0f);
                break;
        }
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The timer listener is registered only once the service is reachable, so no tick
            // reaches the timer page before the connection.
            mediaPlayerService = ((MediaPlayerService.MediaBinder) service).getService();
            mediaPlayerService.setTimingThreadChange(new MediaPlayerService.TimingThreadChange() {
                @Override
                public void isStart(int secont_now, int min_now, int hour_now) {
                    // Timer ticks are forwarded only once the fragment exists. Cancel also
                    // requires it to have a host; the pager detaches it on a far tab, and the
                    // timer must still ring then.
                    if (timingFragment != null) {
                        timingFragment.starting(secont_now, min_now, hour_now);
                    }
                }

                @Override
                public void isCancel() {
                    if (timingFragment != null && timingFragment.getActivity() != null) {
                        timingFragment.handlerCancel();
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Code that uses mediaPlayerService must allow for null from here on.
            mediaPlayerService = null;
        }
    };

    VersonManager.HaveNewVerson haveNewVerson = new VersonManager.HaveNewVerson() {
        @Override
        public void haveNewVerson(final String packageName, final String versonName) {
            // Posted with runOnUiThread so the dialog is built on the UI thread, whichever thread
            // reports the version.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clears the application flag before showing the dialog, so later creations of
                    // this activity skip the version check.
                    if (isShow) {
                        ((CustomApplication) getApplication()).versonIsShow = false;
                        new FirebaseManager(MainActivity.this, getString(R.string.update2));
                        new FaceBookManager(MainActivity.this, getString(R.string.update2));
                        new VersonUpdateDialog(MainActivity.this, R.style.Dialog)
                                .setVersonDown(new VersonUpdateDialog.VersonDown() {
                                    @Override
                                    public void OnVersonDown(boolean isDown) {
                                        // UPDATE opens the store page for the package the check
                                        // reported; SKIP stores the reported version name in
                                        // preferences.
                                        if (isDown) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("market://details?id=" + packageName));
                                            try {
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e) {
                                                // No store app on this device: nothing opens.
                                            }
                                        } else {
                                            CustomSharedPreferences.newInstance(MainActivity.this).putVersonName(versonName);
                                        }
                                    }
                                })
                                .setTitle("Update")
                                .setOk("UPDATE")
                                .setCancel("SKIP")
                                .show();
                    }
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // initState always binds, so the binding is released whether or not a connection was
        // delivered or has since dropped.
        unbindService(serviceConnection);
        // Stops a late new-version report from opening a dialog on this finished activity.
        isShow = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed, and only a confirmed exit finishes the activity; other keys get
            // the default handling.
            case KeyEvent.KEYCODE_BACK:
                new AdCustomDialog(MainActivity.this, R.style.Dialog)
                        .setName("Are you sure to exit？")
                        .setClick(new AdCustomDialog.Click() {
                            @Override
                            public void onClickListenner(boolean isOk) {
                                if (isOk) {
                                    finish();
                                }
                            }
                        }).show();
                return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_setting:
                new FirebaseManager(this, getString(R.string.setting));

                new FaceBookManager(this, getString(R.string.setting));
                // Request code 12 matches the result-12 branch in onActivityResult, which restarts
                // this activity.
                startActivityForResult(new Intent(this, SettingActivity.class), 12);
                break;
            case R.id.img_ad:
                showAd();
                break;
        }
    }
}
