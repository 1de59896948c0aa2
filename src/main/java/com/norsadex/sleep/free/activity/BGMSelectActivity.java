/*
 * Shows a two-column grid of background sounds, lets the user preview one through a bound
 * MediaPlayerService and downloads the ones not bundled with the app. initState builds the track
 * list: three tracks play from raw resources, and five are fetched from a server into the external
 * Download folder. A downloaded track counts as present only when its file is at least as long as
 * the size saved when its download began. Download taps are queued in maps and run one at a time
 * through a single ProgressDownloader, whose callbacks move to the main thread to update the
 * adapter and start the next queued entry. Leaving by the back button or back key returns result
 * code 11 with the chosen model and its position.
 */
package com.norsadex.sleep.free.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.adapter.SleepBgmSelectAdapter;
import com.norsadex.sleep.free.adapter.SpaceItemDecoration;
import com.norsadex.sleep.free.model.BgmModel;
import com.norsadex.sleep.free.service.MediaPlayerService;
import com.norsadex.sleep.free.tools.CustomSharedPreferences;
import com.norsadex.sleep.free.tools.DensityUtil;
import com.norsadex.sleep.free.tools.FaceBookManager;
import com.norsadex.sleep.free.tools.FirebaseManager;
import com.norsadex.sleep.free.tools.FontPlay;
import com.norsadex.sleep.free.tools.ThemeColorManager;
import com.norsadex.sleep.free.tools.ToastManager;
import com.norsadex.sleep.free.widget.ProgressDownloader;
import com.norsadex.sleep.free.widget.ProgressResponseBody;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

/**
 * @describe bgm列表页面
 */
public class BGMSelectActivity extends BaseActivity implements ProgressResponseBody.ProgressListener, View.OnClickListener {
    /**
     * Base address that each downloadable track appends its server file name to; setting the
     * system property "bgm.server.url" replaces the built-in default.
     */
    String bgmUrl = System.getProperty("bgm.server.url", "http://203.0.113.1:8080/bgm/download/name/");
    public static final String PACKAGE_URL = "http://gdown.baidu.com/data/wisegame/df65a597122796a4/weixin_821.apk";
    RecyclerView recyclerView;
    SleepBgmSelectAdapter adapter;
    List<BgmModel> list;
    /**
     * Index into list of the chosen track; it starts from the "position" extra and is what both
     * back handlers return.
     */
    int selectPosition;
    /**
     * Total size reported by onPreExecute for the running download, used as the divisor when
     * update turns bytes into a percentage.
     */
    private long contentLength;
    /**
     * Non-null while a download runs; downLoadRun returns early while it is set, which keeps
     * downloads one at a time.
     */
    private ProgressDownloader downloader;
    MediaPlayerService mediaPlayerService;
    private String fileName;
    /**
     * List index of the track being downloaded, read by onPreExecute, update and the failure
     * handler to know which item to touch.
     */
    int downPosition;
    ImageView imgBack;
    LinearLayout lineTop;
    //下载列表
    List<Map<Integer, String>> maps;

    /**
     * Uses startActivity rather than startActivityForResult, so no "position" extra is passed
     * (selection opens at 0) and the result set on exit is not awaited by this caller.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, BGMSelectActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bgmselect);
        // Must run before initView, because the adapter is built from list and selectPosition,
        // both filled by initState.
        initState();
        initView();
    }

    private void initState() {
        //绑定service
        Intent intent1 = new Intent(BGMSelectActivity.this, MediaPlayerService.class);
        intent1.setAction("try_creat");
        // Binding is asynchronous, so mediaPlayerService stays null until onServiceConnected runs;
        // the click handler and onDestroy both allow for that.
        bindService(intent1, serviceConnection, Context.BIND_AUTO_CREATE);
        //初始位置
        selectPosition = getIntent().getIntExtra("position", 0);
        //下载列表
        maps = new ArrayList<>();
        //数据列表
        StringBuffer sb = new StringBuffer(Environment.getExternalStorageDirectory().toString());
        // Local folder with a trailing slash; each downloaded track's Url2 is this plus title plus
        // ".m4a", for example ".../Download/GENTLE LAKE.m4a", the same file bgmIsExit checks and
        // download writes.
        sb.append("/Download/");
        Log.e("initState: ", sb.toString());
        list = new ArrayList<>();
        String pinjie = "android.resource://com.norsadex.sleep.free/";
        // Bundled tracks are marked present and have an empty Url so they are never downloaded;
        // Url2 is an android.resource URI built from the package name and the raw id, and Jindu -1
        // is the starting progress value every item gets.
        BgmModel patterBgmModel = new BgmModel();
        patterBgmModel.setTitle("PATTER RAIN");
        patterBgmModel.setExit(true);
        patterBgmModel.setImgUrl("sleep_bgm_patter");
        patterBgmModel.setUrl("");
        patterBgmModel.setUrl2(pinjie + R.raw.rain);
        patterBgmModel.setJindu(-1);
        list.add(patterBgmModel);

        BgmModel smallBgmModel = new BgmModel();
        smallBgmModel.setTitle("SMALL STREAM");
        smallBgmModel.setExit(true);
        smallBgmModel.setImgUrl("sleep_bgm_small");
        smallBgmModel.setUrl("");
        smallBgmModel.setUrl2(pinjie + R.raw.forest);
        smallBgmModel.setJindu(-1);
        list.add(smallBgmModel);

        BgmModel fireplaceBgmModel = new BgmModel();
        fireplaceBgmModel.setTitle("FIREPLACE");
        fireplaceBgmModel.setExit(true);
        fireplaceBgmModel.setImgUrl("sleep_bgm_fireplace");
        fireplaceBgmModel.setUrl("");
        fireplaceBgmModel.setUrl2(pinjie + R.raw.fire);
        fireplaceBgmModel.setJindu(-1);
        list.add(fireplaceBgmModel);
        // Downloadable tracks get their presence from the disk check, and their server name wraps
        // the title in a prefix, e.g. "rain_piano(RAIN EAVES).m4a", while the local file is named
        // by the title alone.
        BgmModel rainBgmModel = new BgmModel();
        rainBgmModel.setTitle("RAIN EAVES");
        rainBgmModel.setExit(bgmIsExit(rainBgmModel.getTitle() + ".m4a"));
        rainBgmModel.setImgUrl("sleep_bgm_rain");
        rainBgmModel.setUrl(bgmUrl + "rain_piano(" + rainBgmModel.getTitle() + ").m4a");
        rainBgmModel.setUrl2(sb.toString() + rainBgmModel.getTitle() + ".m4a");
        rainBgmModel.setJindu(-1);
        list.add(rainBgmModel);
        BgmModel gentleBgmModel = new BgmModel();
        gentleBgmModel.setTitle("GENTLE LAKE");
        gentleBgmModel.setExit(bgmIsExit(gentleBgmModel.getTitle() + ".m4a"));
        gentleBgmModel.setImgUrl("sleep_bgm_gentle");
        gentleBgmModel.setUrl(bgmUrl + "water(" + gentleBgmModel.getTitle() + ").m4a");
        gentleBgmModel.setUrl2(sb.toString() + gentleBgmModel.getTitle() + ".m4a");
        gentleBgmModel.setJindu(-1);
        list.add(gentleBgmModel);
        BgmModel driftingBgmModel = new BgmModel();
        driftingBgmModel.setTitle("DRIFTING BOTTLE");
        driftingBgmModel.setExit(bgmIsExit(driftingBgmModel.getTitle() + ".m4a"));
        driftingBgmModel.setImgUrl("sleep_bgm_drifting");
        driftingBgmModel.setUrl(bgmUrl + "pavo_delta(" + driftingBgmModel.getTitle() + ").m4a");
        driftingBgmModel.setUrl2(sb.toString() + driftingBgmModel.getTitle() + ".m4a");
        driftingBgmModel.setJindu(-1);
        list.add(driftingBgmModel);
        BgmModel midBgmModel = new BgmModel();
        midBgmModel.setTitle("MID-SUMMER");
        midBgmModel.setExit(bgmIsExit(midBgmModel.getTitle() + ".m4a"));
        midBgmModel.setImgUrl("sleep_bgm_mid");
        // The server name spells this title with a space instead of the hyphen, but the local file
        // still uses the title, "MID-SUMMER.m4a".
        midBgmModel.setUrl(bgmUrl + "pavo_eta(MID SUMMER).m4a");
        midBgmModel.setUrl2(sb.toString() + midBgmModel.getTitle() + ".m4a");
        midBgmModel.setJindu(-1);
        list.add(midBgmModel);
        BgmModel wonderfulBgmModel = new BgmModel();
        wonderfulBgmModel.setTitle("WONDERFUL TIME");
        wonderfulBgmModel.setExit(bgmIsExit(wonderfulBgmModel.getTitle() + ".m4a"));
        wonderfulBgmModel.setImgUrl("sleep_bgm_wonderful");
        wonderfulBgmModel.setUrl(bgmUrl + "pavo_epsilon(" + wonderfulBgmModel.getTitle() + ").m4a");
        wonderfulBgmModel.setUrl2(sb.toString() + wonderfulBgmModel.getTitle() + ".m4a");
        wonderfulBgmModel.setJindu(-1);
        list.add(wonderfulBgmModel);
    }

    /**
     * Holds the service reference only between connect and disconnect; every user of
     * mediaPlayerService checks it for null.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mediaPlayerService = ((MediaPlayerService.MediaBinder) iBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mediaPlayerService = null;
        }
    };

    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        FontPlay fontPlay = new FontPlay(this, getString(R.string.font_bold));
        tvTitle.setTypeface(fontPlay.getTypeface());
        //更换主题
        lineTop = findViewById(R.id.line_top);
        ThemeColorManager themeColorManager = new ThemeColorManager(BGMSelectActivity.this);
        int id = themeColorManager.getBackgroundColor();
        lineTop.setBackgroundDrawable(getResources().getDrawable(id));
        imgBack = findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        GridLayoutManager mLayoutManager =
                new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dip2px(this, 10)));
        // The adapter receives the same list object, so setJindu calls made here show once the
        // adapter is notified.
        adapter = new SleepBgmSelectAdapter(this, list, selectPosition);
        adapter.setClickListenner(new SleepBgmSelectAdapter.ClickListenner() {
            // A tap previews a track only if it is available. isExit is set once in initState and
            // not updated after a download, so the disk is checked again to let a track finished
            // during this visit play.
            @Override
            public void onClickListenner(BgmModel bgmModel, int position) {
                //有两种文件
                if (bgmModel.isExit() || bgmIsExit(list.get(position).getTitle() + ".m4a")) {
                    //执行试听,发送试听的状态修改命令
                    selectPosition = position;
                    // The highlight moves even when the service is not yet bound, so the choice
                    // returned on exit may not have been previewed.
                    adapter.selectChange(selectPosition);
                    // mediaPlayerService is set only after onServiceConnected; until then the
                    // choice is made without a preview.
                    if (mediaPlayerService != null) {
                        mediaPlayerService.creatMediaPlay("try_creat", bgmModel.getUrl2());
                    }
                } else {
                    ToastManager.showToast(BGMSelectActivity.this, 1, "Please download first");
                }
            }
            @Override
            public void onDownClickListenner(BgmModel bgmModel, int position, boolean permission) {
                // permission is the adapter's own flag; when it is false getPermission either
                // confirms the grant or asks for it, and in the second case the tap is dropped and
                // the user must tap again after answering.
                if (!permission) {
                    boolean allow = getPermission();
                    if (!allow) {
                        return;
                    }
                    adapter.setPemission(true);
                }
                // 0 means no usable connection, 1 Wi-Fi and 2 non-roaming mobile data, as decided
                // in typeOfInternet.
                int type = typeOfInternet();
                if (type == 0) {
                    ToastManager.showToast(BGMSelectActivity.this, 1, "No internet connection");
                    // Redraws all items so the tapped item's view is refreshed from the unchanged
                    // list.
                    adapter.notifyDataSetChanged();
                } else if (type == 2) {
                    // Wi-Fi and non-roaming mobile both queue the track the same way, under its
                    // local file name.
                    downLoadReady(position, bgmModel.getTitle() + ".m4a");
                } else {
                    downLoadReady(position, bgmModel.getTitle() + ".m4a");
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns true on API levels below 23 or when write access to external storage is already
     * held; otherwise it starts the request (code 0) and returns false, and the answer arrives
     * later in onRequestPermissionsResult.
     */
    public boolean getPermission() {
        boolean have = false;
        // 6.0才用动态权限
        if (Build.VERSION.SDK_INT >= 23) {
            // 检查是否有存储权限
            int storagePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                // 没有权限,申请权限。
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                // 申请授权
            } else {
                have = true;
            }
        } else {
            have = true;
        }
        return have;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 0, the one used by getPermission, is handled; the outcome is stored in
        // the adapter so later download taps skip or repeat the check.
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    adapter.setPemission(true);
                    Log.e("onRequestPer ", "aaa");
                } else {
                    adapter.setPemission(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 判断文件是否存在
     */
    private boolean bgmIsExit(String name) {
        // A track counts as present only if the file exists, a size was saved by onPreExecute and
        // the file is at least that long.
        boolean b = false;
        StringBuffer sb = new StringBuffer("Download/" + name);
        File file = new File(Environment.getExternalStorageDirectory(), sb.toString());
        if (file.exists() && file.isFile()) {
            // Size is looked up by the same title-plus-".m4a" key that onPreExecute writes; 0
            // means none was ever saved, which counts as missing.
            long size = CustomSharedPreferences.newInstance(this).getBgmSize(name);
            if (size != 0) {
                // Example: saved size 2,000,000 with a 1,200,000-byte file (an interrupted
                // download) gives false; a 2,000,000-byte file gives true.
                if (size <= file.length()) {
                    b = true;
                }
            }
        } else {
            b = false;
        }
        return b;
    }

    /**
     * 是否有网
     */
    private int typeOfInternet() {
        // Starts at 1, which is only returned when an active network exists, background data is
        // allowed and the type is Wi-Fi.
        int type = 1;
        ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        // info.getType()获取数据链接类型
        if (info != null && mConnectivity.getBackgroundDataSetting()) {
            // Any type other than Wi-Fi or mobile data falls to 0, as does mobile data while
            // roaming.
            int nType = info.getType();
            if (nType != ConnectivityManager.TYPE_WIFI) {
                if (nType == ConnectivityManager.TYPE_MOBILE
                        && !mTelephony.isNetworkRoaming()) {
                    type = 2;
                } else {
                    type = 0;
                }
            }
        } else {
            type = 0;
        }
        return type;
    }

    /**
     * Each queue entry is a one-key map from list position to file name; the entry stays in maps
     * while its download runs and is removed in update when it finishes.
     */
    private void downLoadReady(int position, String name) {
        Map<Integer, String> map = new HashMap<>();
        map.put(position, name);
        maps.add(map);
        downLoadRun(position, name);
    }

    private void downLoadRun(int position, String name) {
        // A running download leaves the new entry waiting in maps; update starts it after the
        // current one completes.
        if (downloader != null) {
            return;
        }
        downPosition = position;
        download(name);
    }

    private void download(String mName) {
        fileName = mName;
        // The public Downloads folder, the same place bgmIsExit and Url2 point to under external
        // storage.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), mName);
        downloader = new ProgressDownloader(list.get(downPosition).getUrl(), file, this);
        // On failure the whole queue is dropped, not just the current entry, and the item's
        // progress goes back to -1.
        downloader.setDownFail(new ProgressDownloader.DownFail() {
            @Override
            public void onDownFail() {
                // An empty Observable completes at once, so observeOn makes the completion action
                // run on the main thread whatever thread reports the failure; the adapter and list
                // are only touched there.
                Observable.empty()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                ToastManager.showToast(BGMSelectActivity.this, 1, "Download failed");
                                // Dropped, so that a new tap can start it (and the rest) again.
                                downloader = null;
                                maps.clear();
                                list.get(downPosition).setJindu(-1);
                                adapter.notifyDataSetChanged();
                            }
                        }).subscribe();
            }
        });
        // Fetches the current track's Url into the file; progress comes back through onPreExecute
        // and update on this activity.
        downloader.download(0);
    }


    /**
     * Saves the expected size under the track's local file name before any bytes arrive, so an
     * interrupted file later fails the size check in bgmIsExit.
     */
    @Override
    public void onPreExecute(long contentLength) {
        this.contentLength = contentLength;
        CustomSharedPreferences.newInstance(this).putBgmSize(list.get(downPosition).getTitle() + ".m4a", contentLength);
    }

    @Override
    public void update(long totalBytes, final boolean done) {
        // Computed on the calling thread before the hop; e.g. 512,000 of 2,048,000 bytes gives
        // 51,200,000 / 2,048,000 = 25.
        final int percent = (int) (totalBytes * 100 / contentLength);
        //主线程运行
        Observable.empty()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        if (done) {
                        }
                        // Runs on the main thread via the same empty-Observable hop as the failure
                        // handler.
                        adapter.dataChange(downPosition, percent);
                        if (done) {
                            // Cleared first, so the downLoadRun call at the end of this block is
                            // not blocked by the finished download.
                            downloader = null;
                            //下载完成之后的操作
                            //删除下载链表
                            Map<Integer, String> removeMap = null;
                            // Finds the queue entry whose key is the finished position; if several
                            // entries share it, removeMap ends as the last one, and List.remove
                            // then drops the first equal map.
                            for (Map<Integer, String> map : maps) {
                                for (int i : map.keySet()) {
                                    if (i == downPosition) {
                                        removeMap = map;
                                        //下载完成,上传名称统计
                                        switch (i) {
                                            // Positions 3 to 7 are the five downloaded tracks in
                                            // list order; each constructs the two manager objects
                                            // with a string resource for that track, and position
                                            // 0 does nothing.
                                            case 3:
                                                new FirebaseManager(BGMSelectActivity.this
                                                        , BGMSelectActivity.this.getString(R.string.eaves));
                                                new FaceBookManager(BGMSelectActivity.this
                                                        , BGMSelectActivity.this.getString(R.string.eaves));
                                                break;

                                            case 4:
                                                new FirebaseManager(BGMSelectActivity.this
                                                        , BGMSelectActivity.this.getString(R.string.lake));
                                                new FaceBookManager(BGMSelectActivity.this
                                                        , BGMSelectActivity.this.getString(R.string.lake));
                                                break;
                                            case 5:
                                                new FirebaseManager(BGMSelectActivity.this
                                                        , BGMSelectActivity.this.getString(R.string.wander));
                                                new FaceBookManager(BGMSelectActivity.this
                                                        , BGMSelectActivity.this.getString(R.string.wander));
                                                break;
                                            case 6:
                                                new FirebaseManager(BGMSelectActivity.this
                                                        , BGMSelectActivity.this.getString(R.string.insects));
                                                new FaceBookManager(BGMSelectActivity.this
                                                        , BGMSelectActivity.this.getString(R.string.insects));
                                                break;
                                            case 7:
                                                new FirebaseManager(BGMSelectActivity.this
                                                        , BGMSelectActivity.this.getString(R.string.calm));
                                                new FaceBookManager(BGMSelectActivity.this
                                                        , BGMSelectActivity.this.getString(R.string.calm));
                                                break;
                                            case 0:
                                                break;
                                        }
                                    }
                                }
                            }
                            //删除下载了的map
                            maps.remove(removeMap);
                            //查询是否有
                            if (maps.size() != 0) {
                                // The next job is the oldest waiting entry; its single key becomes
                                // downPosition and its value is the file name passed to
                                // downLoadRun.
                                Map<Integer, String> map = maps.get(0);
                                for (int i : map.keySet()) {
                                    downPosition = i;
                                }
                                //还有下载任务，再次下载
                                downLoadRun(downPosition, map.get(downPosition));
                            }
                        }
                    }
                }).subscribe();
    }

    @Override
    public void onClick(View view) {
        // Only the back image is handled; it returns the selected model under "moudle" and its
        // index under "position" with result code 11 before closing.
        switch (view.getId()) {
            case R.id.img_back:
                Intent intent = new Intent();
                intent.putExtra("moudle", list.get(selectPosition));
                intent.putExtra("position", selectPosition);
                // Result code 11 is what the caller must check to read these extras.
                setResult(11, intent);
                finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key sets the same result as the back image but does not call finish itself;
            // super.onKeyDown then does the default back handling.
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent();
                intent.putExtra("moudle", list.get(selectPosition));
                intent.putExtra("position", selectPosition);
                setResult(11, intent);
        }
        // Other keys, and the back key after the result is set, go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping happens only once the connection was made, since mediaPlayerService stays null
        // until then; the binding made in onCreate is released either way.
        if (mediaPlayerService != null) {
            mediaPlayerService.stopMediaPlay();
        }
        unbindService(serviceConnection);
    }
}
