/*
 * Robolectric tests for the settings screen: the 24-hour switch, the temperature unit, the theme,
 * the silence, snooze and repeat choices, the rate link, and the result code sent back on leaving.
 * openSettings starts MainActivity, keeps it in main and taps its settings icon. back taps the
 * back arrow, passes the settings result to main through receiveResult and returns whatever home
 * screen that result starts. tap opens a settings row, picks one radio button in its dialog and
 * presses a button, and most option tests change values this way. Saved values are read back from
 * a freshly built SettingActivity and from CustomSharedPreferences.
 */
package com.norsadex.sleep.free;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norsadex.sleep.free.activity.MainActivity;
import com.norsadex.sleep.free.activity.SettingActivity;
import com.norsadex.sleep.free.activity.WakeupActivity;
import com.norsadex.sleep.free.model.AlarmClock;
import com.norsadex.sleep.free.stubs.Host;
import com.norsadex.sleep.free.tools.CustomSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Home screen from the latest openSettings call; back delivers results to it and the weather
     * test reads it, so openSettings must run before either.
     */
    MainActivity main;

    @Before
    public void setUp() {
        Host.boot();
    }

    /** Starts the home screen and taps its settings icon. */
    SettingActivity openSettings() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.img_setting).performClick();
        return Host.next(2000);
    }

    /** Taps the back arrow and hands the result to the home screen; returns the home screen it starts, if any. */
    MainActivity back(SettingActivity settings) throws Exception {
        settings.findViewById(R.id.img_back).performClick();
        // The arrow must finish the settings screen before its result code is passed on.
        assertTrue(settings.isFinishing());
        // Sends the settings result code with no data to main; the snooze test shows that
        // Host.next then yields null when main starts nothing.
        shadowOf(main).receiveResult(new Intent(main, SettingActivity.class), shadowOf(settings).getResultCode(), null);
        return Host.next(1000);
    }

    /**
     * Opens a row's dialog and clicks one radio and then one button; a radio click alone can
     * already preview a change, as the theme test shows, so the button decides whether it stays.
     */
    static Dialog tap(Activity activity, int row, int radio, int button) {
        activity.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(radio).performClick();
        dialog.findViewById(button).performClick();
        return dialog;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int color(View view) {
        // Works only for views whose background is a plain ColorDrawable; any other background
        // throws ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void switch24HourShowsAlarmListAndRingScreenIn24Hours() throws Exception {
        AlarmClock alarm = new AlarmClock("a1");
        alarm.setHour(3);
        alarm.setMin(7);
        alarm.setTimeOfDay(1);
        alarm.setPlay(true);
        CustomSharedPreferences prefs = CustomSharedPreferences.newInstance(RuntimeEnvironment.getApplication());
        // The alarm and the id list are both written before settings opens, so the home screen
        // that back builds shows this alarm as row 0.
        prefs.putAlarm2("a1", alarm);
        prefs.putAlarmId(Arrays.asList("a1"));
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.is24).performClick();
        MainActivity home = back(settings);
        // Lets the list lay out its rows before child 0 is read.
        Host.settle(300);
        View row = ((RecyclerView) home.findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals("15:07", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        // The second time field is hidden in 24-hour mode.
        assertEquals(View.GONE, row.findViewById(R.id.tv_time2).getVisibility());

        // The ring screen shows the current clock time, so the time is read before and after the
        // start and either one may match; this covers a minute rolling over during the start.
        String before = String.format("%02d:%02d", Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE));
        WakeupActivity.startActivity(home, alarm, true);
        Activity ring = Host.next(2000);
        String after = String.format("%02d:%02d", Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE));
        String shown = text(ring, R.id.tv_time);
        assertTrue(shown, shown.equals(before) || shown.equals(after));
        assertEquals(View.GONE, ring.findViewById(R.id.tv_time2).getVisibility());
    }

    @Test
    public void celsiusShowsOnWeatherTab() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CustomSharedPreferences.newInstance(RuntimeEnvironment.getApplication()).putAddress("Tokyo");
        SettingActivity settings = openSettings();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        assertTrue(Host.await(() -> text(main, R.id.tv_wendu).endsWith("°"), 5000));
        // The default readings are a Fahrenheit value with mph, and this value is the reference
        // for the converted reading.
        int fahrenheit = Integer.parseInt(text(main, R.id.tv_wendu).replace("°", ""));
        assertTrue(text(main, R.id.tv_fengsu).endsWith(" mph"));

        settings.findViewById(R.id.tv_c).performClick();
        MainActivity home = back(settings);
        // The new home screen keeps the weather tab, index 3, selected.
        assertEquals(3, ((TabLayout) home.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertTrue(Host.await(() -> text(home, R.id.tv_wendu).endsWith("°"), 5000));
        // Expected Celsius is (F - 32) / 1.8 cut toward zero by the int cast; for example 70°
        // gives 38 / 1.8 = 21.1, shown as 21°.
        assertEquals((int) ((fahrenheit - 32) / 1.8) + "°", text(home, R.id.tv_wendu));
        assertTrue(text(home, R.id.tv_fengsu).endsWith(" km/h"));
    }

    @Test
    public void themePreviewsOnTopBarOkRecoloursHomeCancelRestores() throws Exception {
        SettingActivity settings = openSettings();
        View top = settings.findViewById(R.id.rela_top);
        // Default theme colour, which cancel must restore on the top bar.
        int blue = settings.getResources().getColor(R.color.background);
        settings.findViewById(R.id.rela_theme).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picking a radio previews its colour on the settings top bar before any button is
        // pressed.
        dialog.findViewById(R.id.radio_three).performClick();
        assertEquals(settings.getResources().getColor(R.color.background_three), color(top));
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertEquals(blue, color(top));
        // Cancel leaves the stored theme at 1, its value before the dialog opened.
        assertEquals(1, CustomSharedPreferences.newInstance(settings).getThemeColor());

        tap(settings, R.id.rela_theme, R.id.radio_four, R.id.tv_ok);
        int brown = settings.getResources().getColor(R.color.background_four);
        // OK applies the colour to view_bg here and, after back, to the new home screen's top bar.
        assertEquals(brown, color(settings.findViewById(R.id.view_bg)));
        MainActivity home = back(settings);
        assertEquals(brown, color(home.findViewById(R.id.rela_top)));
    }

    @Test
    public void silenceSnoozeAndRepetitionsAreSavedAndShown() throws Exception {
        SettingActivity settings = openSettings();
        // Silence shows 5 min before any change.
        assertEquals("5 min", text(settings, R.id.tv_silence));
        tap(settings, R.id.rela_silence, R.id.radio_four, R.id.tv_ok);
        tap(settings, R.id.rela_snooze, R.id.radio_five, R.id.tv_ok);
        // After these three OKs the checks below expect silence at 15 min, snooze at 20 min and
        // repetitions at 5 times.
        tap(settings, R.id.rela_alarm, R.id.radio_two, R.id.tv_ok);
        // Cancel keeps the value.
        tap(settings, R.id.rela_snooze, R.id.radio_once, R.id.tv_cancel);
        assertEquals("20 min", text(settings, R.id.tv_snooze));

        // A new SettingActivity reads the preferences, so these checks prove the choices were
        // saved and not only shown.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("15 min", text(again, R.id.tv_silence));
        assertEquals("20 min", text(again, R.id.tv_snooze));
        assertEquals("5 times", text(again, R.id.tv_alarm));
        CustomSharedPreferences prefs = CustomSharedPreferences.newInstance(again);
        // Preferences hold plain numbers: minutes for silence and snooze, and a count for
        // repetitions.
        assertEquals(15, prefs.getClockTime());
        assertEquals(20, prefs.getSleepLater());
        assertEquals(5, prefs.getClockCount());
    }

    @Test
    public void rateOpensStorePageAndBannerShowsNoAd() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.rela_rate).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.norsadex.sleep.free", intent.getDataString());
        // A device with no store app: the tap opens nothing and the page stays.
        shadowOf(settings.getApplication()).checkActivities(true);
        settings.findViewById(R.id.rela_rate).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
        // The ad container holds no child views here.
        assertEquals(0, ((android.view.ViewGroup) settings.findViewById(R.id.adView)).getChildCount());
    }

    @Test
    public void backReportsResult12OnlyForChangesOrTheBackKey() throws Exception {
        // A snooze change alone does not redraw the home screen.
        SettingActivity settings = openSettings();
        tap(settings, R.id.rela_snooze, R.id.radio_once, R.id.tv_ok);
        // back returns null because main starts nothing for this cancelled result.
        assertNull(back(settings));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());

        SettingActivity viaKey = openSettings();
        // The back key is sent as a down and an up event, and the screen finishes with result code
        // 12 even though nothing changed.
        viaKey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        viaKey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(viaKey.isFinishing());
        assertEquals(12, shadowOf(viaKey).getResultCode());
    }
}
