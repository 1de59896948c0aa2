/*
 * Robolectric tests for the sleep tab: the preset and custom timers, the sleep screen's looped
 * sound, countdown and hold-to-exit, and the background-music list with its downloads. setUp makes
 * the public Downloads directory the same as external storage, starts MainActivity and selects tab
 * 1, so v can find views inside SleepFragment. Player state is read through Host.mediaService,
 * whose private mediaPlayer field is read by reflection, and playing checks play state, looping
 * and data source together. allowDownloads grants storage permission and sets a connected network.
 * The last test serves a file from its own local HTTP server that pauses after a quarter of the
 * body, to check progress, failure and retry.
 */
package com.norsadex.sleep.free;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norsadex.sleep.free.activity.MainActivity;
import com.norsadex.sleep.free.activity.SleepActivity;
import com.norsadex.sleep.free.fragment.SleepFragment;
import com.norsadex.sleep.free.model.BgmModel;
import com.norsadex.sleep.free.service.MediaPlayerService;
import com.norsadex.sleep.free.stubs.Host;
import com.norsadex.sleep.free.tools.CustomSharedPreferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Semaphore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SleepAidTest {
    MainActivity main;
    /**
     * Where tests place and expect downloaded files; after setUp it lies inside the public
     * Downloads directory.
     */
    File downloads;

    @Before
    public void setUp() {
        Host.boot();
        // Robolectric keeps the public Downloads dir apart from <external storage>/Download; a device does not.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        downloads = new File(Environment.getExternalStorageDirectory(), "Download");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle(100);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        Host.settle(100);
    }

    View v(int id) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SleepFragment) {
                // Gives null when the SleepFragment has no view, which happens after the pager
                // moves away from it (see the tab(3) check), and also when no SleepFragment is
                // attached.
                return f.getView() == null ? null : f.getView().findViewById(id);
            }
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static View row(Activity bgm, int i) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so i must
        // be a row currently on screen.
        return ((RecyclerView) bgm.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(i).itemView;
    }

    static String down(Activity bgm, int i) {
        TextView tv = row(bgm, i).findViewById(R.id.tv_down);
        // Sums up the download cell: the tv_down text when it is visible (progress such as 25%),
        // "icon" when the download icon shows, or "" when neither shows, which tests read as
        // downloaded.
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString()
                : row(bgm, i).findViewById(R.id.img_down).getVisibility() == View.VISIBLE ? "icon" : "";
    }

    static int resOf(android.graphics.drawable.Drawable d) {
        // The resource id the drawable was created from, so backgrounds and images can be compared
        // by id.
        return shadowOf(d).getCreatedFromResId();
    }

    static MediaPlayer player() throws Exception {
        // The service keeps its MediaPlayer private, so reflection reads it; renaming the field
        // breaks these tests.
        Field f = MediaPlayerService.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(Host.mediaService);
    }

    static void playing(String url, boolean looping) throws Exception {
        assertTrue(Host.mediaService.isPlay());
        assertEquals(looping, player().isLooping());
        // The source is compared as a DataSource built from the same URL or path string.
        assertEquals(DataSource.toDataSource(url), shadowOf(player()).getDataSource());
    }

    Bundle started() {
        // Timer starts carry their values in a Bundle extra named bundle.
        return shadowOf(main.getApplication()).getNextStartedActivity().getBundleExtra("bundle");
    }

    void allowDownloads() {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setBackgroundDataSetting(true);
        // A connected Wi-Fi network with background data on; the retry test later swaps in mobile
        // LTE.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Taps a tab and draws frames until the pager's scroll ends, as a device does. */
    void tab(int i) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(i).select();
        // 60 frames of 16 ms, about 960 ms, with computeScroll on each frame so the ViewPager's
        // smooth scroll reaches its page.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.findViewById(R.id.viewPager).computeScroll();
        }
        Host.settle(100);
    }

    void hold(View view, int action, long ms) {
        long t = SystemClock.uptimeMillis();
        // Sends one touch event at (10, 10) and then advances the main looper by ms, so hold times
        // add up across calls.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void presetsAndCustomOpenTheSleepScreenWithTheSound() throws Exception {
        int[] ids = {R.id.rela_10, R.id.rela_20, R.id.rela_30, R.id.rela_60, R.id.rela_90};
        // Expected hour:min pairs are plain ints with no padding, so 60 minutes reads 1:0 and 90
        // reads 1:30.
        String[] hm = {"0:10", "0:20", "0:30", "1:0", "1:30"};
        for (int i = 0; i < ids.length; i++) {
            v(ids[i]).performClick();
            Bundle b = started();
            assertEquals(hm[i], b.getInt("hour") + ":" + b.getInt("min"));
            // With no sound chosen, every preset starts with the same default sound.
            assertEquals("PATTER RAIN", ((BgmModel) b.getSerializable("music")).getTitle());
        }
        v(R.id.rela_custom).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_ok).performClick();
        // OK before any time is set is refused with a toast, and the dialog stays open.
        assertEquals("Please set the time", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((NumberPicker) ((ViewGroup) dialog.findViewById(R.id.picker_hour)).getChildAt(0)).setValue(2);
        ((NumberPicker) ((ViewGroup) dialog.findViewById(R.id.picker_min)).getChildAt(0)).setValue(5);
        dialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(dialog.isShowing());
        SleepActivity sleep = Host.next(2000);
        // 2 h 5 min is shown zero-padded as hours, minutes and seconds.
        assertEquals("02:05:00", text(sleep, R.id.tv_time));
    }

    @Test
    public void sleepScreenPlaysLoopedCountsDownSwitchesSoundsAndEndsOnHold() throws Exception {
        v(R.id.rela_30).performClick();
        SleepActivity sleep = Host.next(2000);
        // After 1.3 s one tick has passed, so 30 minutes reads 00:29:59.
        Host.settle(1300);
        assertEquals("00:29:59", text(sleep, R.id.tv_time));
        playing("android.resource://com.norsadex.sleep.free/" + R.raw.rain, true);

        ((ViewPager) sleep.findViewById(R.id.viewpager)).setCurrentItem(1);
        Host.settle(100);
        // Moving to page 1 switches the loop to the forest sound and also moves the dot indicator
        // and the background image.
        playing("android.resource://com.norsadex.sleep.free/" + R.raw.forest, true);
        ViewGroup dots = sleep.findViewById(R.id.line_dian);
        assertEquals(R.drawable.viewpager_dian_select_no, resOf(dots.getChildAt(0).getBackground()));
        assertEquals(R.drawable.viewpager_dian_select, resOf(dots.getChildAt(1).getBackground()));
        ViewGroup bg = sleep.findViewById(R.id.rela);
        // The newest background image is the last child of rela.
        assertEquals(R.mipmap.sleep_bgm_small2, resOf(((ImageView) bg.getChildAt(bg.getChildCount() - 1)).getDrawable()));

        View test = sleep.findViewById(R.id.test);
        // A 400 ms press followed by a release does not end the screen.
        hold(test, MotionEvent.ACTION_DOWN, 400);
        hold(test, MotionEvent.ACTION_UP, 1000);
        assertFalse(sleep.isFinishing());
        hold(test, MotionEvent.ACTION_DOWN, 600);
        assertFalse(sleep.isFinishing());
        // A single press ends the screen only between 600 and 700 ms of holding, and doing so
        // stops playback and the sleep timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(sleep.isFinishing());
        assertFalse(Host.mediaService.isPlay());
        assertFalse(Host.mediaService.sleep_isStart);
    }

    @Test
    public void countdownBorrowsAcrossUnitsAndEndsItselfAtZero() throws Exception {
        v(R.id.rela_60).performClick();
        SleepActivity sleep = Host.next(2000);
        assertEquals("01:00:00", text(sleep, R.id.tv_time));
        Host.settle(1300);
        assertEquals("00:59:59", text(sleep, R.id.tv_time));
        // Setting the service's counters to 0 min 1 s lets the next tick reach zero without
        // waiting an hour; the hour is already 0 after the first tick.
        Host.mediaService.sleep_min_now = 0;
        Host.mediaService.sleep_secont_now = 1;
        Host.settle(1300);
        assertEquals("00:00:00", text(sleep, R.id.tv_time));
        // At zero the screen finishes itself and the sound stops.
        assertTrue(sleep.isFinishing());
        assertFalse(Host.mediaService.isPlay());
    }

    @Test
    public void backgroundMusicDownloadsFromTheServerAndIsChosenForTheSleepTab() throws Exception {
        v(R.id.rela_bgm).performClick();
        Activity bgm = Host.next(2000);
        Host.settle(100);
        // The list holds 8 sounds; row 2 plays from the app's raw files as an unlooped preview,
        // and row 3 must be downloaded first.
        assertEquals(8, ((RecyclerView) bgm.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        row(bgm, 2).performClick();
        Host.settle(100);
        playing("android.resource://com.norsadex.sleep.free/" + R.raw.fire, false);
        row(bgm, 3).performClick();
        assertEquals("Please download first", ShadowToast.getTextOfLatestToast());

        row(bgm, 3).findViewById(R.id.img_down).performClick();
        // The first download tap only asks for storage permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(bgm).getLastRequestedPermission().requestedPermissions[0]);
        allowDownloads();
        row(bgm, 3).findViewById(R.id.img_down).performClick();
        // Progress starts at 0%, and once the download is done the cell shows neither text nor
        // icon.
        assertEquals("0%", down(bgm, 3));
        Host.settle(1500);
        assertEquals("", down(bgm, 3));
        File file = new File(downloads, "RAIN EAVES.m4a");
        // The file is saved under the sound's title with .m4a and must have the same length as the
        // served file.
        assertEquals(new File("stubs/server/bgm/rain_piano(RAIN EAVES).m4a").length(), file.length());
        String log = ShadowLog.getLogsForTag("AppEventsLogger").toString();
        // The download logs an event for this sound and not for another one.
        assertTrue(log.contains(main.getString(R.string.eaves)));
        assertFalse(log.contains(main.getString(R.string.lake)));
        row(bgm, 3).performClick();
        Host.settle(100);
        playing(file.getPath(), false);

        bgm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        bgm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(bgm.isFinishing());
        // The back key returns result code 11 with the choice, which is then passed to main by
        // hand.
        assertEquals(11, shadowOf(bgm).getResultCode());
        shadowOf(main).receiveResult(bgm.getIntent(), 11, shadowOf(bgm).getResultIntent());
        assertEquals("RAIN EAVES", ((TextView) v(R.id.tv_music)).getText().toString());
        // Leaving the sleep tab drops its view, and coming back rebuilds it with the chosen title
        // and image.
        tab(3);
        assertNull(v(R.id.tv_music));
        tab(1);
        assertEquals("RAIN EAVES", ((TextView) v(R.id.tv_music)).getText().toString());
        assertEquals(R.mipmap.sleep_bgm_rain, resOf(((ImageView) v(R.id.img_music)).getDrawable()));
        v(R.id.rela_10).performClick();
        SleepActivity sleep = Host.next(2000);
        Host.settle(100);
        // The chosen sound opens as page 3 of the sleep screen and plays looped from the
        // downloaded file, unlike the preview.
        assertEquals(3, ((ViewPager) sleep.findViewById(R.id.viewpager)).getCurrentItem());
        playing(file.getPath(), true);
    }

    @Test
    public void aSoundTappedBeforeThePlayerServiceConnectsIsChosenWithoutPreview() throws Exception {
        // Binding to the player service is refused, so the list runs with no service connected.
        shadowOf(main.getApplication()).declareComponentUnbindable(new ComponentName(main, MediaPlayerService.class));
        v(R.id.rela_bgm).performClick();
        Activity bgm = Host.next(2000);
        row(bgm, 1).performClick();
        bgm.findViewById(R.id.img_back).performClick();
        // The tapped row still comes back as position 1, but nothing plays.
        assertEquals(1, shadowOf(bgm).getResultIntent().getIntExtra("position", 0));
        assertFalse(Host.mediaService.isPlay());
    }

    @Test
    public void aDestroyedServiceEndsItsCountdowns() throws Exception {
        ServiceController<MediaPlayerService> controller = Robolectric.buildService(MediaPlayerService.class).create();
        MediaPlayerService service = controller.get();
        // Destroying the service right after the timer starts must stop its countdown, so
        // sleep_secont_now still reads 1 after 1.5 s.
        service.creatMediaPlay("sleep_creat", "android.resource://com.norsadex.sleep.free/" + R.raw.rain);
        service.sleep_start(1, 0, 0);
        controller.destroy();
        Host.settle(1500);
        assertEquals(1, service.sleep_secont_now);
    }

    @Test
    public void onlyAFileAsLongAsItsStoredSizeCountsAsDownloaded() throws Exception {
        downloads.mkdirs();
        String[] names = {"RAIN EAVES.m4a", "GENTLE LAKE.m4a", "DRIFTING BOTTLE.m4a"};
        // The first file is 2000 bytes against a stored 8044, the second matches at 8044, and the
        // third has a stored size of 0, so only the second counts as downloaded.
        int[] stored = {8044, 8044, 0};
        for (int i = 0; i < names.length; i++) {
            try (OutputStream o = new FileOutputStream(new File(downloads, names[i]))) {
                // Files are zero-filled, since only their length is checked.
                o.write(new byte[i == 0 ? 2000 : 8044]);
            }
            CustomSharedPreferences.newInstance(main).putBgmSize(names[i], stored[i]);
        }
        v(R.id.rela_bgm).performClick();
        Activity bgm = Host.next(2000);
        Host.settle(100);
        assertEquals("icon", down(bgm, 3));
        assertEquals("", down(bgm, 4));
        assertEquals("icon", down(bgm, 5));
        row(bgm, 5).performClick();
        assertEquals("Please download first", ShadowToast.getTextOfLatestToast());
        // Choosing the downloaded row and returning adds it to the sleep screen, which then has 4
        // pages and opens on index 3.
        row(bgm, 4).performClick();
        bgm.findViewById(R.id.img_back).performClick();
        shadowOf(main).receiveResult(bgm.getIntent(), 11, shadowOf(bgm).getResultIntent());
        v(R.id.rela_10).performClick();
        SleepActivity sleep = Host.next(2000);
        ViewPager pager = sleep.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void progressShowsUntilCompleteAndAFailedDownloadCanBeRetried() throws Exception {
        final byte[] body = Files.readAllBytes(Paths.get("stubs/server/bgm/rain_piano(RAIN EAVES).m4a"));
        // The handler blocks on gate after the first quarter, and each release lets one request go
        // on.
        final Semaphore gate = new Semaphore(0);
        // While cut[0] is true the server closes after the quarter, below the declared length, so
        // the download fails; once false it sends the rest.
        final boolean[] cut = {true};
        // Port 0 on loopback takes a free port, which is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.length);
            OutputStream o = ex.getResponseBody();
            o.write(body, 0, body.length / 4);
            o.flush();
            gate.acquireUninterruptibly();
            if (!cut[0]) {
                o.write(body, body.length / 4, body.length - body.length / 4);
            }
            ex.close();
        });
        server.start();
        String old = System.getProperty("bgm.server.url");
        // Points downloads at this server through the bgm.server.url property; the earlier value
        // is put back in finally.
        System.setProperty("bgm.server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            v(R.id.rela_bgm).performClick();
            Activity bgm = Host.next(2000);
            Host.settle(100);
            allowDownloads();
            row(bgm, 3).findViewById(R.id.img_down).performClick();
            Host.settle(1000);
            // One quarter received shows as 25%, and the sound cannot be chosen while it is
            // downloading.
            assertEquals("25%", down(bgm, 3));
            row(bgm, 3).performClick();
            assertEquals("Please download first", ShadowToast.getTextOfLatestToast());
            gate.release();
            Host.settle(1000);
            // The cut stream ends the download with a failure toast, and the icon returns so it
            // can be retried.
            assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
            assertEquals("icon", down(bgm, 3));

            cut[0] = false;
            // The retry goes over a mobile LTE connection.
            shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
            row(bgm, 3).findViewById(R.id.img_down).performClick();
            Host.settle(1000);
            assertEquals("25%", down(bgm, 3));
            gate.release();
            Host.settle(1000);
            assertEquals("", down(bgm, 3));
            assertEquals(body.length, new File(downloads, "RAIN EAVES.m4a").length());
        } finally {
            // Extra permits free any handler still waiting on the gate, so an early failure does
            // not leave a request blocked before the server stops.
            gate.release(2);
            server.stop(0);
            System.setProperty("bgm.server.url", old);
        }
    }
}
