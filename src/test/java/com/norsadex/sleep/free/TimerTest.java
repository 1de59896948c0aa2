/*
 * Robolectric tests that drive the countdown tab of MainActivity through its views and read the
 * results back from the MediaPlayerService fields that hold the timer state. setUp boots the
 * stubs, creates the activity and selects tab 2; every helper then finds the live TimingFragment
 * again, because switching tabs drops its view. The service counts down in real time on its own
 * thread, so checks wait through Host.settle or poll for a shown value. Ringtone tests go through
 * the storage permission request, the Ringtone dialog's lists and the private media player, and
 * one test calls the service's countdown directly with fixed counter values.
 */
package com.norsadex.sleep.free;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norsadex.sleep.free.activity.MainActivity;
import com.norsadex.sleep.free.activity.TimingCloseActivity;
import com.norsadex.sleep.free.fragment.TimingFragment;
import com.norsadex.sleep.free.service.MediaPlayerService;
import com.norsadex.sleep.free.stubs.Host;
import com.norsadex.sleep.free.tools.CustomSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {
    /**
     * Prefix of android.resource URIs for the app's own raw files: appending R.raw.cute gives the
     * exact string the ring screen gets as its "music" extra and the source URI the player is
     * given.
     */
    static final String RAW = "android.resource://com.norsadex.sleep.free/";
    MainActivity main;
    MediaPlayerService service;

    @Before
    public void setUp() {
        Host.boot();
        service = Host.mediaService;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 2 holds the timer; each test starts there with the wheels at zero.
        tab(2);
    }

    void tab(int i) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(i).select();
        Host.settle(100);
    }

    /**
     * Searches again on each call rather than caching, because leaving the tab drops the
     * fragment's view; returns null when no TimingFragment is attached, so v() and the helpers
     * built on it need the timer tab to be active.
     */
    TimingFragment fragment() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TimingFragment) return (TimingFragment) f;
        }
        return null;
    }

    View v(int id) {
        return fragment().getView().findViewById(id);
    }

    boolean shown(int id) {
        return v(id).getVisibility() == View.VISIBLE;
    }

    String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    /** Turns a wheel as a finger would: the value moves and the wheel reports it. */
    void wheel(int id, int value) {
        NumberPicker p = (NumberPicker) ((ViewGroup) v(id)).getChildAt(0);
        int old = p.getValue();
        // NumberPicker.setValue does not notify its listener, so the listener is called by hand
        // with the old and new values, as a scroll would do.
        p.setValue(value);
        shadowOf(p).getOnValueChangeListener().onValueChange(p, old, value);
    }

    /** The countdown ticks in real time on the service's thread: waits for the next shown value. */
    void waitTime(String expected) {
        // Checks up to 60 times, 50 ms apart, which gives about three seconds; the final assert
        // reports the value actually shown if it never matches.
        for (int i = 0; i < 60 && !expected.equals(text(R.id.tv_time)); i++) Host.settle(50);
        assertEquals(expected, text(R.id.tv_time));
    }

    void click(int id) {
        v(id).performClick();
        Host.settle(50);
    }

    /** Sets the wheels, starts, and waits for the ring screen. */
    TimingCloseActivity ringAfter(int seconds) throws Exception {
        wheel(R.id.picker_second, seconds);
        click(R.id.tv_start);
        // Only the seconds wheel is set; the wait allows the full countdown plus three seconds,
        // e.g. 2 s gives 5000 ms for the ring activity to start.
        return Host.next(seconds * 1000 + 3000);
    }

    /** Taps the ringtone row and answers the storage request; returns the Ringtone dialog. */
    Dialog openRingDialog(boolean grant) {
        click(R.id.rela_music);
        ShadowActivity.PermissionsRequest r = shadowOf(main).getLastRequestedPermission();
        // Tapping the row must ask for READ_EXTERNAL_STORAGE and nothing else.
        assertEquals(Arrays.asList(android.Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(r.requestedPermissions));
        // The shadow grant comes before the result callback so that any later permission check in
        // the app sees the granted state.
        if (grant) shadowOf(main.getApplication()).grantPermissions(r.requestedPermissions);
        // 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
        main.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{grant ? 0 : -1});
        Host.settle(100);
        return ShadowDialog.getLatestDialog();
    }

    void pick(Dialog d, int listId, int position) {
        RecyclerView list = d.findViewById(listId);
        // Robolectric lays out nothing on its own, so the list is measured and laid out at 1000 by
        // 1200 px to create view holders; the row at position must fit in that area or
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1200);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.radio).performClick();
        Host.settle(50);
    }

    MediaPlayer player() throws Exception {
        // Reads the service's private mediaPlayer field by reflection so its looping flag and
        // source URI can be checked.
        Field f = MediaPlayerService.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(service);
    }

    @Test
    public void wheelsSetTheTimeAndStartPauseContinueCancelRunIt() {
        // With all wheels at zero, starting only shows a toast and the timer stays stopped.
        click(R.id.tv_start);
        assertEquals("Please set the time", ShadowToast.getTextOfLatestToast());
        assertFalse(service.timing_isStart);

        wheel(R.id.picker_hour, 1);
        wheel(R.id.picker_min, 2);
        wheel(R.id.picker_second, 3);
        click(R.id.tv_start);
        assertTrue(shown(R.id.cv_pause));
        assertFalse(shown(R.id.picker_hour));
        assertEquals("01:02:03", text(R.id.tv_time));
        // 1 h 2 min 3 s starts as "01:02:03" and must then tick down one second.
        waitTime("01:02:02");

        click(R.id.tv_pause);
        assertTrue(shown(R.id.cv_cancel) && shown(R.id.cv_continue) && !shown(R.id.cv_pause));
        // A tick may land between the last wait and the pause, so the frozen value is read after
        // pausing; 1300 ms is longer than one tick, so an unchanged text proves the pause.
        String kept = text(R.id.tv_time);
        Host.settle(1300);
        assertEquals(kept, text(R.id.tv_time));

        click(R.id.tv_continue);
        assertTrue(shown(R.id.cv_pause));
        // Continuing resumes from the frozen value: "01:02:02" must go to "01:02:01", and if a
        // tick had already made it "01:02:01" it must go to "01:02:00".
        waitTime(kept.equals("01:02:02") ? "01:02:01" : "01:02:00");

        click(R.id.tv_pause);
        click(R.id.tv_cancel);
        assertTrue(shown(R.id.cv_start) && shown(R.id.picker_hour) && !shown(R.id.tv_time));
        // Cancel from the paused state brings back the wheels and zeroes the hour, minute and
        // second counters, so a new start with nothing set shows the toast again.
        assertEquals(0, service.timing_hour_now + service.timing_min_now + service.timing_secont_now);
        click(R.id.tv_start);
        assertEquals("Please set the time", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringtoneRowOpensTheBundledTonesAndTheChoiceIsTheRing() throws Exception {
        // "Avignon" is the ring before any choice; the dialog's app list holds seven bundled
        // tones.
        assertEquals("Avignon", text(R.id.tv_music));
        Dialog d = openRingDialog(true);
        assertTrue(d.isShowing());
        RecyclerView app = d.findViewById(R.id.recycler_app);
        assertEquals(7, app.getAdapter().getItemCount());

        // Choosing a row previews it on the service; OK closes the dialog, stops the preview and
        // puts the tone's name (index 2 is "Cute") on the row.
        pick(d, R.id.recycler_app, 2);
        assertTrue(service.isPlay());
        d.findViewById(R.id.tv_ok).performClick();
        Host.settle(50);
        assertFalse(d.isShowing());
        assertFalse(service.isPlay());
        assertEquals("Cute", text(R.id.tv_music));

        // The tone chosen before starting is the one handed to the ring screen and then given to
        // the player.
        TimingCloseActivity ring = ringAfter(1);
        assertEquals(RAW + R.raw.cute, ring.getIntent().getStringExtra("music"));
        Host.settle(100);
        assertEquals(Uri.parse(RAW + R.raw.cute), shadowOf(player()).getSourceUri());
    }

    @Test
    public void myMusicListsDeviceAudioOnlyWhenStorageMayBeRead() {
        // Without the permission, "My music" shows the empty text and hides the list.
        Dialog d = openRingDialog(false);
        d.findViewById(R.id.tv_local).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_null).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.recycler_local).getVisibility());
        d.findViewById(R.id.tv_cancel).performClick();

        // One fake MediaStore audio row; the columns are the ones the query is answered with,
        // whatever it asks for.
        final MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE});
        rows.addRow(new Object[]{7, "Morning Song", "A", "B", "/sdcard/Music/morning.mp3", 60000, 1000});
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Provider(rows));
        // With the permission already granted, tapping the row opens the dialog directly, so the
        // latest dialog is read instead of going through openRingDialog.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        click(R.id.rela_music);
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.tv_local).performClick();
        assertEquals(View.GONE, d.findViewById(R.id.tv_null).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.recycler_local).getVisibility());
        pick(d, R.id.recycler_local, 0);
        d.findViewById(R.id.tv_ok).performClick();
        assertEquals("Morning Song", text(R.id.tv_music));
        // A device song is kept by its DATA path, and the bundled position becomes -1.
        assertEquals("/sdcard/Music/morning.mp3", service.musicModel.getUrl());
        assertEquals(-1, service.timingPositionApp);
    }

    @Test
    public void atZeroTheRingScreenPlaysAndVibratesUntilGetUp() throws Exception {
        // The clock is read before and after the ring screen appears, so the test passes when a
        // minute changes in between: the shown time must match one of the two readings.
        Calendar before = Calendar.getInstance();
        TimingCloseActivity ring = ringAfter(2);
        assertNotNull(ring);
        Host.settle(100);
        // Once the ring screen is up, the timer tab is back in its start state.
        assertTrue(shown(R.id.cv_start) && shown(R.id.picker_second));

        assertTrue(service.isPlay());
        assertTrue(player().isLooping());
        assertEquals(Uri.parse(RAW + R.raw.avignon), shadowOf(player()).getSourceUri());
        ShadowVibrator vibrator = shadowOf((Vibrator) ring.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        // The vibrator runs 500 ms pauses and 500 ms buzzes; a repeat index of 0 loops the pattern
        // from its start until cancelled.
        assertArrayEquals(new long[]{500, 500}, vibrator.getPattern());
        assertEquals(0, vibrator.getRepeat());

        Calendar after = Calendar.getInstance();
        String shown = ((TextView) ring.findViewById(R.id.tv_time)).getText() + " "
                + ((TextView) ring.findViewById(R.id.tv_time2)).getText();
        assertTrue(shown, Arrays.asList(clock12(before), clock12(after)).contains(shown));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                ((TextView) ring.findViewById(R.id.tv_time3)).getText().toString());

        // "Get up" must stop the looping sound, cancel the vibration and close the ring screen.
        ring.findViewById(R.id.tv_get_up).performClick();
        assertFalse(service.isPlay());
        assertTrue(vibrator.isCancelled());
        assertTrue(ring.isFinishing());
    }

    static String clock12(Calendar c) {
        // Calendar.HOUR is 0 at noon and midnight, shown as 12, so 00:05 gives "12:05 AM" and
        // 13:07 gives "01:07 PM".
        int h = c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR);
        return String.format("%02d:%02d %s", h, c.get(Calendar.MINUTE), c.get(Calendar.AM_PM) == 0 ? "AM" : "PM");
    }

    @Test
    public void leavingTheTabAndComingBackShowsTheTimerState() {
        wheel(R.id.picker_min, 1);
        click(R.id.tv_start);
        // One minute started; after about 2.2 s (1200 ms here, 1000 ms below) away from the
        // display, the counter should have dropped at least twice from 60.
        Host.settle(1200);
        TimingFragment away = fragment();
        tab(0);
        // Selecting another tab drops the fragment's view while the service keeps counting.
        assertNull(away.getView());
        Host.settle(1000);
        tab(2);
        assertTrue(shown(R.id.tv_time) && shown(R.id.cv_pause) && !shown(R.id.picker_min));
        int left = service.timing_secont_now;
        assertTrue(left <= 58);
        // The shown text may trail the service by one tick, so either the current seconds or one
        // more are accepted.
        assertTrue(text(R.id.tv_time), Arrays.asList(String.format("00:00:%02d", left),
                String.format("00:00:%02d", left + 1)).contains(text(R.id.tv_time)));

        // A paused timer must come back paused, with the same text and the cancel and continue
        // buttons.
        click(R.id.tv_pause);
        String paused = text(R.id.tv_time);
        tab(0);
        tab(2);
        assertEquals(paused, text(R.id.tv_time));
        assertTrue(shown(R.id.cv_cancel) && shown(R.id.cv_continue) && !shown(R.id.cv_pause));
    }

    @Test
    public void aTimerEndingWhileAnotherTabIsShownStillRings() throws Exception {
        wheel(R.id.picker_second, 2);
        click(R.id.tv_start);
        tab(0);
        // The countdown ends while tab 0 is shown and must still open the ring screen within five
        // seconds.
        assertNotNull(Host.next(5000));
        tab(2);
        assertTrue(shown(R.id.cv_start) && shown(R.id.picker_second));
    }

    @Test
    public void countdownBorrowsAcrossUnitsAndEndsWithCancelNotATick() {
        // The listener records each tick as h:m:s (isStart receives seconds, minutes, hours) and
        // each end as "cancel", so the list shows exactly what the service reported.
        final List<String> calls = new ArrayList<>();
        service.setTimingThreadChange(new MediaPlayerService.TimingThreadChange() {
            public void isStart(int s, int m, int h) { calls.add(h + ":" + m + ":" + s); }
            public void isCancel() { calls.add("cancel"); }
        });
        // 1:00:00 borrows an hour and a minute and reports 0:59:59.
        service.timing_hour_now = 1;
        service.timing_countDown();
        // The hour is 0 after the previous step, so 0:01:00 borrows a minute and reports 0:0:59.
        service.timing_secont_now = 0;
        service.timing_min_now = 1;
        service.timing_countDown();
        service.timing_min_now = 0;
        service.timing_secont_now = 1;
        // From 0:00:01 with both flags set, reaching zero reports "cancel" instead of a 0:0:0 tick
        // and clears both flags.
        service.timing_isStart = true;
        service.timing_isStop = true;
        service.timing_countDown();
        assertFalse(service.timing_isStart || service.timing_isStop);
        // A further call at zero reports nothing, which is why the list ends after "cancel".
        service.timing_countDown();
        assertEquals(Arrays.asList("0:59:59", "0:0:59", "cancel"), calls);

        // The first argument becomes the seconds counter; cancel(true) keeps the 5 s and only
        // pauses (stop set, start cleared), while cancel(false) zeroes the counter and clears the
        // stop flag.
        service.timing_start(5, 0, 0);
        service.timing_cancel(true);
        assertTrue(service.timing_isStop && !service.timing_isStart);
        assertEquals(5, service.timing_secont_now);
        service.timing_cancel(false);
        assertEquals(0, service.timing_secont_now);
        assertFalse(service.timing_isStop);
    }

    @Test
    public void ringScreenIn24HourModeHidesAmPm() {
        // The 24-hour setting is stored before the ring screen is built directly, with the same
        // "music" extra a finished countdown would pass.
        CustomSharedPreferences.newInstance(main).putIs24(true);
        Calendar before = Calendar.getInstance();
        TimingCloseActivity ring = Robolectric.buildActivity(TimingCloseActivity.class,
                new Intent(main, TimingCloseActivity.class).putExtra("music", RAW + R.raw.avignon)).setup().get();
        Calendar after = Calendar.getInstance();
        // In 24-hour mode the AM/PM view is gone and the time uses HOUR_OF_DAY, e.g. 13:07 instead
        // of 01:07 PM.
        assertEquals(View.GONE, ring.findViewById(R.id.tv_time2).getVisibility());
        String shown = ((TextView) ring.findViewById(R.id.tv_time)).getText().toString();
        assertTrue(shown, Arrays.asList(clock24(before), clock24(after)).contains(shown));
    }

    static String clock24(Calendar c) {
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /**
     * Answers every query, whatever its URI, projection or selection, with the same fixed cursor;
     * insert, update, delete and getType do nothing.
     */
    static class Provider extends ContentProvider {
        final Cursor rows;
        Provider(Cursor rows) { this.rows = rows; }
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return rows; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
