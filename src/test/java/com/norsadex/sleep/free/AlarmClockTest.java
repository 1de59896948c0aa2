/*
 * Robolectric tests that drive the alarm clock tab through its screens: the list, create and edit,
 * the ringing screen, each dismiss mode, snooze, unanswered re-ringing, alarms set for the same
 * time, and server reporting. Alarms are written straight into CustomSharedPreferences by store,
 * scheduled through ClockManager and fired through the shadow AlarmManager. The helpers find views
 * by id inside screens, dialogs or rows and tap them, calling Host.settle between steps. tearDown
 * stops the media service's countdowns and playback so that nothing carries over into the next
 * test.
 */
package com.norsadex.sleep.free;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.database.*;
import android.hardware.*;
import android.media.*;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.norsadex.sleep.free.activity.*;
import com.norsadex.sleep.free.model.*;
import com.norsadex.sleep.free.stubs.*;
import com.norsadex.sleep.free.tools.*;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

import static com.norsadex.sleep.free.R.id.*;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Each job of the alarm clock tab from the app's screens, with alarms, sensors and keys driven as the host would. */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {
    ReplacementServer server;
    CustomSharedPreferences prefs;
    AlarmClock alarm;
    WakeupActivity wake;

    @Before
    public void setUp() {
        // Host.boot gives the server that reports are read from. The activities list is static, so
        // it is cleared of screens left by an earlier test.
        server = Host.boot();
        BaseActivity.activities.clear();
        prefs = CustomSharedPreferences.newInstance(app());
    }

    @After
    public void tearDown() {
        // minStop runs only when that countdown was started; the other two stops always run.
        if (Host.mediaService.min_isStart) Host.mediaService.minStop();
        Host.mediaService.xiaoshuiStop();
        Host.mediaService.stopMediaPlay();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** An alarm as the create screen stores it; days "1010000" rings on Monday and Wednesday. */
    static AlarmClock store(int hour, int min, int timeOfDay, int closeType, boolean play, String days) {
        // The flag comes from a counter in the preferences that is bumped after each store, so two
        // alarms stored in one test get different flags. The id is added to the id list, and the
        // alarm is saved under that id.
        AlarmClock a = new AlarmClock();
        a.setHour(hour);
        a.setMin(min);
        a.setTimeOfDay(timeOfDay);
        a.setCloseType(closeType);
        a.setPlay(play);
        a.setMusic(true);
        a.setVibration(true);
        a.setLable("Alarm Clock");
        // Index 0 is Monday, so "1000100" sets Monday and Friday, which the list shows as "MoFr".
        for (int i = 0; i < 7; i++) a.getDayOfWeek()[i] = days.charAt(i) == '1';
        a.setRepeat(days.contains("1"));
        a.setTimeType(a.isRepeat() ? 4 : 0);
        a.setMusicModel(new MusicModel());
        a.getMusicModel().setUrl("android.resource://com.norsadex.sleep.free/" + R.raw.avignon);
        CustomSharedPreferences p = CustomSharedPreferences.newInstance(app());
        a.setFlag(p.getFlag());
        p.putFlag(a.getFlag() + 1);
        List<String> ids = p.getAlarmId() == null ? new ArrayList<String>() : p.getAlarmId();
        ids.add(a.getId());
        p.putAlarmId(ids);
        p.putAlarm2(a.getId(), a);
        return a;
    }

    static AlarmClock once(int closeType) {
        // A one-off 9:00 alarm, switched on, with timeOfDay 0 and the given close type.
        return store(9, 0, 0, closeType, true, "0000000");
    }

    static ScheduledAlarm scheduled(AlarmClock a) {
        for (ScheduledAlarm s : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // The pending intent's action is "start" plus the alarm id, which tells one alarm's
            // schedule from another's. Returns null when none is pending.
            if (shadowOf(s.operation).getSavedIntent().getAction().equals("start" + a.getId())) return s;
        }
        return null;
    }

    static WakeupActivity fire(AlarmClock a) throws Exception {
        // Delivers the scheduled alarm, then takes the next screen with a 2000 ms allowance.
        shadowOf(app().getSystemService(AlarmManager.class)).fireAlarm(scheduled(a));
        WakeupActivity w = Host.next(2000);
        Host.settle(100);
        return w;
    }

    static WakeupActivity ring(AlarmClock a) throws Exception {
        new ClockManager(app(), a).setting();
        return fire(a);
    }

    static void silenceAfterEnds() throws Exception {
        // Sets the service's time to 0 and waits up to 3 s for its min_thread to end, so whatever
        // that thread does when it ends is done before the caller asserts.
        Host.mediaService.setTime(0);
        ((Thread) ReflectionHelpers.getField(Host.mediaService, "min_thread")).join(3000);
        Host.settle(100);
    }

    static boolean ringing() {
        // True if either sound or vibration is on, so a false result proves both are off.
        return Host.mediaService.isPlay() || shadowOf(app().getSystemService(Vibrator.class)).isVibrating();
    }

    static View v(Object in, int id) {
        // Looks up an id inside whichever container is given, so the same helpers serve screens,
        // dialogs and list rows.
        return in instanceof Activity ? ((Activity) in).findViewById(id) : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
    }

    static String text(Object in, int id) {
        return ((TextView) v(in, id)).getText().toString();
    }

    static Dialog tap(Object in, int id) {
        v(in, id).performClick();
        Host.settle(0);
        // Returns the newest dialog. When this tap opened none, that is a dialog from an earlier
        // step.
        return ShadowDialog.getLatestDialog();
    }

    static void choose(Object in, int open, int option) {
        Dialog d = tap(in, open);
        tap(d, option);
        tap(d, tv_ok);
    }

    static View row(Activity main, int i) {
        Host.settle(100);
        return ((RecyclerView) main.findViewById(recyclerView)).getChildAt(i);
    }

    static String rowText(View r) {
        // Builds text such as "07:05 AM sun Once Alarm Clock": the second time field only when
        // visible, sun or moon from img_style's visibility, then each weekday label, then the
        // label.
        String s = text(r, tv_time) + (v(r, tv_time2).getVisibility() == View.VISIBLE ? " " + text(r, tv_time2) : "")
                + (v(r, img_style).getVisibility() == View.VISIBLE ? " sun " : " moon ");
        ViewGroup week = r.findViewById(line_week);
        for (int i = 0; i < week.getChildCount(); i++) s += ((TextView) week.getChildAt(i)).getText();
        return s + " " + text(r, tv_lable);
    }

    static Dialog menu(View row, int item) {
        tap(row, img_menu);
        // The row menu is a popup window rather than a dialog, so the item is looked up in its
        // content view.
        return tap(shadowOf(app()).getLatestPopupWindow().getContentView(), item);
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    <T extends Activity> T ringAndTap(int closeType) throws Exception {
        alarm = once(closeType);
        wake = ring(alarm);
        tap(wake, tv_get_up);
        // Close type 5 is given a 0 ms wait; the other modes allow 1000 ms for their dismiss
        // screen.
        T screen = Host.next(closeType == 5 ? 0 : 1000);
        Host.settle(100);
        return screen;
    }

    void assertDismissed(Activity screen) {
        Host.settle(100);
        // Dismissed means both screens are finishing, the stored alarm is off, nothing rings, and
        // no schedule remains for it.
        assertTrue(wake.isFinishing() && screen.isFinishing());
        assertFalse(prefs.getAlarm(alarm.getId()).isPlay() || ringing());
        assertNull(scheduled(alarm));
    }

    @Test
    public void listShowsRowsSwitchesAndMenu() throws Exception {
        assertEquals(View.VISIBLE, v(main(), img_no).getVisibility());
        AlarmClock once = store(7, 5, 0, 0, false, "0000000");
        AlarmClock custom = store(11, 30, 1, 0, true, "1000100");
        MainActivity main = main();
        // Rows follow store order: timeOfDay 0 shows AM with the sun icon, and 1 shows PM with the
        // moon icon.
        assertEquals("07:05 AM sun Once Alarm Clock", rowText(row(main, 0)));
        assertEquals("11:30 PM moon MoFr Alarm Clock", rowText(row(main, 1)));

        // The switch toggles. The first tap turns the alarm on, schedules it for 07:05 and toasts
        // the wait; the second turns it off and cancels the schedule.
        tap(row(main, 0), open);
        assertTrue(prefs.getAlarm(once.getId()).isPlay());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The alarm clock will ring in "));
        assertEquals("07:05", String.format("%tR", scheduled(once).triggerAtTime));
        tap(row(main, 0), open);
        assertFalse(prefs.getAlarm(once.getId()).isPlay());
        assertNull(scheduled(once));

        menu(row(main, 1), line_edit);
        assertEquals(custom.getId(), Host.next(1000).getIntent().getStringExtra("id"));
        menu(row(main, 1), line_preview);
        WakeupActivity preview = Host.next(1000);
        tap(preview, tv_get_up);
        assertTrue(preview.isFinishing());
        // Delete asks first; only after confirming are the alarm and its id removed.
        Dialog confirm = menu(row(main, 1), line_delete);
        assertEquals("Delete the alarm clock？", text(confirm, tv_name));
        tap(confirm, tv_ok);
        assertNull(prefs.getAlarm(custom.getId()));
        assertEquals(Arrays.asList(once.getId()), prefs.getAlarmId());
        assertNull(v(row(main, 1), tv_time));
    }

    @Test
    public void createSetsEachOptionSavesAndEditDeletes() throws Exception {
        tap(main(), rela_add);
        AlarmClockCreatActivity creat = Host.next(1000);
        Host.settle(100);
        // Back on the create screen is consumed and asks before leaving.
        assertTrue(creat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("Give up setting alarm clock？", text(ShadowDialog.getLatestDialog(), tv_name));
        ((NumberPickerView) v(creat, picker_hour)).setValue(6);
        ((NumberPickerView) v(creat, picker_min)).setValue(45);
        ((NumberPickerView) v(creat, picker_second)).setValue(0);
        choose(creat, rela_repeat, radio_work);
        assertEquals("Workdays", text(creat, tv_repeat));

        String storage = Manifest.permission.READ_EXTERNAL_STORAGE;
        tap(creat, rela_ring);
        // Choosing a ring asks for storage access. When it is refused, the dialog still lists the
        // app's 7 sounds, and the local tab shows its empty text.
        assertEquals(storage, shadowOf(creat).getLastRequestedPermission().requestedPermissions[0]);
        creat.onRequestPermissionsResult(0, new String[]{storage}, new int[]{-1});
        Dialog ring = ShadowDialog.getLatestDialog();
        Host.settle(100);
        assertEquals(7, ((RecyclerView) v(ring, recycler_app)).getAdapter().getItemCount());
        tap(ring, tv_local);
        assertEquals(View.VISIBLE, v(ring, tv_null).getVisibility());
        shadowOf(app()).grantPermissions(storage);
        // Once access is granted, the "media" provider lists one track. Picking it is why the
        // label reads Morning and the stored url is /m.mp3.
        Robolectric.buildContentProvider(DeviceMusic.class).create("media");
        ring = tap(creat, rela_ring);
        tap(ring, tv_local);
        Host.settle(100);
        tap(((RecyclerView) v(ring, recycler_local)).getChildAt(0), radio);
        tap(ring, tv_ok);
        assertEquals("Morning", text(creat, tv_ring));

        // Music goes off first. Switching vibration off as well is then refused with a toast,
        // which leaves "false true" in the saved check.
        tap(creat, rela_music);
        tap(creat, rela_vibration);
        assertEquals("Bell and vibration must choose one！", ShadowToast.getTextOfLatestToast());
        // An empty label falls back to "Alarm Clock"; "Gym" is kept.
        for (String name : new String[]{"", "Gym"}) {
            Dialog lable = tap(creat, rela_lable);
            ((EditText) ((ViewGroup) v(lable, line_content)).getChildAt(0)).setText(name);
            tap(lable, tv_ok);
            if (name.isEmpty()) assertEquals("Alarm Clock", text(creat, tv_lable));
        }
        // The puzzle option is saved as close type 3.
        choose(creat, rela_wakeup, radio_puzzle);
        assertEquals("Entering captcha", text(creat, tv_wakeup));
        tap(creat, tv_preview);
        assertEquals("Enter captcha to DISMISS", text(Host.next(1000), tv_get_up));

        ReflectionHelpers.setField(creat, "mInterstitialAd", new InterstitialAd(creat) {
            public boolean isLoaded() { return true; }
        });
        tap(creat, tv_delete);
        assertTrue(creat.isFinishing());
        AlarmClock s = prefs.getAlarm(prefs.getAlarmId().get(0));
        // Fields in order: hour:min, timeOfDay, timeType (1 for Workdays), repeat, music,
        // vibration, label, closeType and ring url.
        assertEquals("6:45 0 1 true false true Gym 3 /m.mp3", s.getHour() + ":" + s.getMin() + " " + s.getTimeOfDay() + " " + s.getTimeType() + " "
                + s.isRepeat() + " " + s.isMusic() + " " + s.isVibration() + " " + s.getLable() + " " + s.getCloseType() + " " + s.getMusicModel().getUrl());
        assertNotNull(scheduled(s));
        row(Host.next(1000), 0).performClick();
        AlarmClockCreatActivity edit = Host.next(1000);
        Host.settle(100);
        // With storage refused again, confirming the ring dialog keeps the previous ring.
        shadowOf(app()).denyPermissions(storage);
        tap(edit, rela_ring);
        edit.onRequestPermissionsResult(0, new String[]{storage}, new int[]{-1});
        tap(ShadowDialog.getLatestDialog(), tv_ok);
        assertEquals("Morning", text(edit, tv_ring));
        ((NumberPickerView) v(edit, picker_min)).setValue(50);
        tap(edit, tv_delete);
        // Saving the edit reschedules the alarm for 06:50 under the same id, with no second id
        // added.
        assertEquals("06:50 [" + s.getId() + "]", String.format("%tR ", scheduled(s).triggerAtTime) + prefs.getAlarmId());
        row(Host.next(1000), 0).performClick();
        edit = Host.next(1000);
        // img_ok on the edit screen deletes after confirmation, clearing the alarm, its id and its
        // schedule.
        tap(tap(edit, img_ok), tv_ok);
        assertTrue(edit.isFinishing());
        assertNull(prefs.getAlarm(s.getId()));
        assertTrue(prefs.getAlarmId().isEmpty());
        assertNull(scheduled(s));
    }

    @Test
    public void ringPlaysVibratesShowsTimeAndButtonDismisses() throws Exception {
        // With the alarm stream volume at 7, the player is expected to start at left volume 0.2.
        app().getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_ALARM, 7, 0);
        alarm = once(0);
        wake = ring(alarm);
        assertTrue(Host.mediaService.isPlay() && shadowOf(app().getSystemService(Vibrator.class)).isVibrating());
        assertEquals("clock_creat", ReflectionHelpers.getField(Host.mediaService, "action"));
        MediaPlayer player = ReflectionHelpers.getField(Host.mediaService, "mediaPlayer");
        assertEquals(0.2f, shadowOf(player).getLeftVolume(), 0.001f);
        Calendar now = Calendar.getInstance();
        // Expects 12-hour hh:mm, then AM or PM, then a yyyy-mm-dd date, all taken from the current
        // time.
        assertEquals(String.format("%1$tI:%1$tM %2$s %1$tF", now, now.get(Calendar.AM_PM) == 0 ? "AM" : "PM"),
                text(wake, tv_time) + " " + text(wake, tv_time2) + " " + text(wake, tv_time3));
        tap(wake, tv_get_up);
        assertDismissed(wake);
        // Destroying the ringing screen must release its screen wake lock and re-enable the
        // keyguard.
        PowerManager.WakeLock screen = ReflectionHelpers.getField(wake, "mWakeLock");
        getInstrumentation().callActivityOnDestroy(wake);
        assertFalse(screen.isHeld());
        assertTrue(shadowOf((KeyguardManager.KeyguardLock) ReflectionHelpers.getField(wake, "mKeyguardLock")).isEnabled());
    }

    @Test
    public void sumAndCaptchaDismiss() throws Exception {
        CloseClockCountActivity sum = ringAndTap(1);
        int[] keys = {tv_0, tv_1, tv_2, tv_3, tv_4, tv_5, tv_6, tv_7, tv_8, tv_9};
        // A wrong answer (7) is rejected with a toast, and tv_ac clears the entry.
        tap(sum, tv_7);
        tap(sum, rela_ok);
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
        tap(sum, tv_ac);
        // The sum shown is either "1+1-2=", answered with 0, or one whose answer is 10. Each digit
        // is entered with its key.
        for (char c : (text(sum, tv_show).equals("1+1-2=") ? "0" : "10").toCharArray()) tap(sum, keys[c - '0']);
        tap(sum, rela_ok);
        assertDismissed(sum);
        CloseClockEnterCaptchaActivity captcha = ringAndTap(3);
        EditText et = captcha.findViewById(R.id.et);
        // Cleared so the next check sees only the captcha's own toast.
        ShadowToast.reset();
        et.setText("0");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
        // Typing the shown code lower-cased is expected to dismiss without any editor action.
        et.setText(text(captcha, tv).toLowerCase());
        assertDismissed(captcha);
    }

    @Test
    public void tenShakesDismiss() throws Exception {
        SensorManager sensors = app().getSystemService(SensorManager.class);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accel);
        CloseClockShakeActivity shake = ringAndTap(2);
        // Fifteen events 220 ms apart alternate x between 0 and 60. The pause and resume before
        // the event at i = 4 restart the count, so the screen must still be open before every
        // event and dismissed after the last.
        for (int i = 0; i <= 14; i++) {
            if (i == 4) { // the screen goes off and on: shakes count from 0 again
                getInstrumentation().callActivityOnPause(shake);
                getInstrumentation().callActivityOnResume(shake);
            }
            assertFalse(shake.isFinishing());
            Thread.sleep(220);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[]{i % 2 * 60, 0, 9.8f}).build());
        }
        assertDismissed(shake);
    }

    @Test
    public void volumeAndHomeKeysDismiss() throws Exception {
        alarm = once(4);
        wake = ring(alarm);
        // Close type 4 dismisses on a volume key press.
        wake.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertDismissed(wake);
        ringAndTap(5);
        assertEquals("Press home button to DISMISS", ShadowToast.getTextOfLatestToast());
        // Home: the receiver WakeupActivity registered gets the action, with that activity as context as on Android.
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The ringing screen from ringAndTap(5) must have registered this receiver for the
        // close-system-dialogs broadcast.
        BroadcastReceiver receiver = ReflectionHelpers.getField(wake, "wakeLockReceiver");
        assertTrue(shadowOf(app()).getReceiversForIntent(home).contains(receiver));
        receiver.onReceive(wake, home);
        assertDismissed(wake);
    }

    @Test
    public void snoozeCountsDownTheSnoozeLengthAndRingsAgain() throws Exception {
        prefs.putSleepLater(15);
        AlarmClock a = once(0);
        WakeupActivity w = ring(a);
        long now = System.currentTimeMillis();
        tap(w, tv_respite);
        // Snooze length 15: the countdown starts at 15:00, and the alarm is rescheduled 15 minutes
        // ahead, within 3 s.
        assertEquals("15:00", text(w, tv_daojishi));
        assertEquals(now + 15 * 60000, scheduled(a).triggerAtTime, 3000);
        Host.settle(1100);
        assertEquals("14:59", text(w, tv_daojishi));
        assertFalse(ringing());
        // Cutting the remaining snooze to one second ends it: the snooze screen finishes, a new
        // ringing screen opens, and sound plays.
        Host.mediaService.setXiaoshui_min(0);
        Host.mediaService.setXiaoshui_second(1);
        Host.settle(1200);
        assertTrue(w.isFinishing());
        assertFalse(Host.next(1000).isFinishing());
        Host.settle(100);
        assertTrue(Host.mediaService.isPlay());
        // Destroying the snooze screen must release its CPU wake lock.
        PowerManager.WakeLock cpu = ReflectionHelpers.getField(w, "wakeLock");
        getInstrumentation().callActivityOnDestroy(w);
        assertFalse(cpu.isHeld());
    }

    @Test
    public void unansweredStopsAndRingsAgainInFiveMinutes() throws Exception {
        AlarmClock a = once(0);
        WakeupActivity w = ring(a);
        long now = System.currentTimeMillis();
        // After the unanswered ring ends, the screen closes, the count becomes 1, and the alarm is
        // rescheduled five minutes ahead.
        silenceAfterEnds();
        assertTrue(w.isFinishing());
        assertFalse(ringing());
        assertEquals(1, prefs.getAlarm(a.getId()).getCount());
        assertEquals(now + 5 * 60000, scheduled(a).triggerAtTime, 3000);
        fire(a);
        assertTrue(Host.mediaService.isPlay());
    }

    @Test
    public void sameTimeAlarmsRingOnceByTheHighestMode() throws Exception {
        AlarmClock daily = store(9, 0, 0, 0, true, "1111111");
        AlarmClock home = once(5);
        // Both alarms are at 9:00. The daily one, close type 0, closes at once in silence and
        // moves to tomorrow 09:00. The close-type-5 one rings.
        assertTrue(ring(daily).isFinishing());
        assertFalse(ringing());
        assertTrue(prefs.getAlarm(daily.getId()).isPlay());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(String.format("%tF 09:00", tomorrow), String.format("%1$tF %1$tR", scheduled(daily).triggerAtTime));
        assertFalse(ring(home).isFinishing());
        assertTrue(Host.mediaService.isPlay());
    }

    @Test
    public void switchAndDeleteReportToTheServer() throws Exception {
        // Sent to the server as app_client_id.
        prefs.putImei("phone-1");
        final AlarmClock a = store(7, 30, 0, 0, false, "1010000");
        // Weekday flags matching "1010000", which reach the server as "Monday_Wednesday".
        a.setMo(true);
        a.setWe(true);
        prefs.putAlarm2(a.getId(), a);
        MainActivity main = main();
        tap(row(main, 0), open);
        assertTrue(Host.await(() -> server.clocks().containsKey(a.getId()), 5000));
        // Turning the alarm on sends status 0 and clock_type 2. Turning it off changes status to
        // 1, and deleting removes the server's entry.
        assertEquals("{app_client_id=phone-1, times=Monday_Wednesday, status=0, clock_type=2}", server.clocks().get(a.getId()).toString());
        tap(row(main, 0), open);
        assertTrue(Host.await(() -> server.clocks().get(a.getId()).get("status").equals("1"), 5000));
        tap(menu(row(main, 0), line_delete), tv_ok);
        assertTrue(Host.await(() -> !server.clocks().containsKey(a.getId()), 5000));
    }

    /** The device's audio as MediaStore lists it. */
    public static class DeviceMusic extends ContentProvider {
        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "title", "album", "artist", "_data", "duration", "_size"});
            // The only row: track "Morning" at /m.mp3.
            c.addRow(new Object[]{1, "Morning", "A", "B", "/m.mp3", 60000, 1000});
            return c;
        }
    }
}
