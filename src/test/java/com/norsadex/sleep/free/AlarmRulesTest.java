/*
 * Checks alarm rules against hand-worked values under Robolectric: list rows in 12- and 24-hour
 * form, the repeat label and saved fields from the create screen, ring times from ClockManager,
 * re-ringing ending after a wake-up, and ClockSetFlagManager's show flag. Alarms are written with
 * store from AlarmClockTest into the same preferences that prefs reads, so a test writes its
 * alarms before building the activity that shows them.
 */
package com.norsadex.sleep.free;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.norsadex.sleep.free.activity.*;
import com.norsadex.sleep.free.model.AlarmClock;
import com.norsadex.sleep.free.stubs.Host;
import com.norsadex.sleep.free.tools.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import static com.norsadex.sleep.free.AlarmClockTest.*;
import static com.norsadex.sleep.free.R.id.*;
import static org.junit.Assert.*;

/** The rules under the alarm jobs: 12/24 h display, repeat days, next ring time, re-ring count, same-time ranking. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {
    CustomSharedPreferences prefs;

    @Before
    public void setUp() {
        Host.boot();
        // Empties the static activity list so activities from an earlier test do not carry over
        // into this one.
        BaseActivity.activities.clear();
        prefs = CustomSharedPreferences.newInstance(app());
    }

    @After
    public void tearDown() {
        new AlarmClockTest().tearDown();
    }

    /**
     * Joins the text of the first four rows, swapping " Once Alarm Clock" for a bar, so "12:05 PM
     * sun Once Alarm Clock" becomes "12:05 PM sun|".
     */
    static String rows(MainActivity main) {
        String s = "";
        for (int i = 0; i < 4; i++) s += rowText(row(main, i)).replace(" Once Alarm Clock", "|");
        return s;
    }

    @Test
    public void timeShowsIn12Or24HoursWithSunOrMoon() throws Exception {
        // Arguments run as in at(): 12-hour hour, minute, then the AM_PM flag, so hour 0 with flag
        // 1 reads 12:05 PM.
        store(0, 5, 1, 0, true, "0000000");
        store(6, 0, 0, 0, true, "0000000");
        store(6, 1, 0, 0, false, "0000000");
        store(6, 0, 1, 0, true, "0000000");
        // 06:00 AM shows moon but 06:01 AM shows sun, so the icon changes between those two
        // minutes.
        assertEquals("12:05 PM sun|06:00 AM moon|06:01 AM sun|06:00 PM sun|", rows(main()));
        prefs.putIs24(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("12:05 sun|06:00 moon|06:01 sun|18:00 sun|", rows(main.get()));
        prefs.putIs24(false); // back from the settings: the same rows are bound again
        // Resuming the activity that was built in 24-hour mode must show 12-hour text again.
        assertEquals("12:05 PM sun|06:00 AM moon|06:01 AM sun|06:00 PM sun|", rows(main.pause().resume().get()));
    }

    @Test
    public void repeatDaysGiveTheRepeatTextAnd24HourWheelGivesPm() throws Exception {
        prefs.putIs24(true);
        AlarmClockCreatActivity creat = Robolectric.buildActivity(AlarmClockCreatActivity.class).setup().get();
        Host.settle(100);
        assertEquals(android.view.View.GONE, v(creat, picker_second).getVisibility());
        ((NumberPickerView) v(creat, picker_hour)).setValue(15);
        int[] chips = {tv_mo, tv_tu, tv_we, tv_th, tv_fr, tv_sa, tv_su};
        // Chip digits and expected labels come in pairs, and chips toggle and keep their state
        // between pairs: Mon–Fri gives Workdays, adding Sat and Sun gives all seven, tapping
        // Mon–Fri again leaves the weekend, clearing that leaves none, and Mon plus Wed is Custom.
        String[] steps = {"01234", "Workdays", "56", "Every day", "01234", "Weekend", "56", "Once", "02", "Custom"};
        for (int s = 0; s < steps.length; s += 2) {
            for (char d : steps[s].toCharArray()) tap(creat, chips[d - '0']);
            assertEquals(steps[s + 1], text(creat, tv_repeat));
        }
        tap(creat, tv_delete);
        AlarmClock saved = prefs.getAlarm(prefs.getAlarmId().get(0));
        // Wheel value 15 is saved as hour 3 with time-of-day 1.
        assertEquals("3 1 4 true [true, false, true, false, false, false, false]", saved.getHour() + " " + saved.getTimeOfDay() + " "
                + saved.getTimeType() + " " + saved.isRepeat() + " " + Arrays.toString(saved.getDayOfWeek()));
    }

    /** Days with only the day offset days after today set (Monday is index 0). */
    static String day(int offset) {
        char[] d = "0000000".toCharArray();
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so adding 5 mod 7 makes Monday 0; on a
        // Wednesday, offset 1 gives (4+5+1)%7 = 3, Thursday.
        d[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5 + offset) % 7] = '1';
        return new String(d);
    }

    static AlarmClock at(Calendar c, String days) {
        return store(c.get(Calendar.HOUR), c.get(Calendar.MINUTE), c.get(Calendar.AM_PM), 0, true, days);
    }

    /** now's minute moved by days and minutes, in seconds. */
    static long in(Calendar now, int days, int minutes) {
        // Clones so the caller's calendar is untouched; milliseconds left over after zeroing the
        // seconds are dropped by the division.
        Calendar c = (Calendar) now.clone();
        c.set(Calendar.SECOND, 0);
        c.add(Calendar.DAY_OF_YEAR, days);
        c.add(Calendar.MINUTE, minutes);
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void nextRingTimeFollowsTheDaysAndSkipsThePassedMinute() throws Exception {
        // Waits out the last seconds of a minute so that now and the ring calculation fall in the
        // same minute.
        if (Calendar.getInstance().get(Calendar.SECOND) > 57) Thread.sleep(3000);
        Calendar now = Calendar.getInstance(), next = (Calendar) now.clone();
        next.add(Calendar.MINUTE, 1);
        int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        ClockManager cm = new ClockManager(app(), (AlarmClock) null);
        // A once alarm one minute ahead rings later today and raises the 1-minute toast; one at
        // the current minute has already passed and moves to tomorrow.
        assertEquals(in(now, 0, 1), cm.getRingTimeInMillis(at(next, "0000000"), today) / 1000);
        assertEquals("The alarm clock will ring in 1minute", ShadowToast.getTextOfLatestToast());
        assertEquals(in(now, 1, 0), cm.getRingTimeInMillis(at(now, "0000000"), today) / 1000);
        // Repeating only today rings a week later, and repeating only tomorrow rings in one day.
        assertEquals(in(now, 7, 0), cm.getRingTimeInMillis(at(now, day(0)), today) / 1000);
        assertEquals(in(now, 1, 0), cm.getRingTimeInMillis(at(now, day(1)), today) / 1000);
        assertEquals(in(now, 7, 0), cm.getNextRingTimeInMillis(at(now, day(0)), today) / 1000);
    }

    @Test
    public void reRingsStopAtAlarmRepetitions() throws Exception {
        // Each alarm's count already equals this value, so the silence after a single ring ends
        // the re-ringing.
        prefs.putClockCount(2);
        for (String days : new String[]{"0000000", "1111111"}) {
            AlarmClock a = store(9, 0, 0, 0, true, days);
            a.setCount(2);
            prefs.putAlarm2(a.getId(), a);
            WakeupActivity wake = ring(a);
            silenceAfterEnds();
            assertTrue(wake.isFinishing());
            assertFalse(ringing());
            AlarmClock after = prefs.getAlarm(a.getId());
            assertEquals(0, after.getCount());
            // The once alarm ends switched off and unscheduled, while the every-day alarm stays on
            // and scheduled.
            assertEquals(a.isRepeat(), after.isPlay());
            assertEquals(a.isRepeat(), scheduled(a) != null);
        }
    }

    @Test
    public void sameTimeAlarmsRankByModeAndTellAmFromPm() {
        AlarmClock[] a = {once(1), once(3), once(1),
                store(9, 0, 1, 5, true, "0000000"), store(9, 0, 0, 4, true, day(1)), store(9, 0, 0, 2, false, "0000000")};
        String shown = "";
        for (AlarmClock x : a) shown += new ClockSetFlagManager(app(), x.getId()).isShow() + " ";
        // Of the three once() alarms only the first is shown, and each of the three 9:00 alarms
        // reports true.
        assertEquals("true false false true true true ", shown);
    }
}
