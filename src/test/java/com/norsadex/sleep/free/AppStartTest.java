/*
 * Launches the app's screens under Robolectric and checks what a user sees. The cases cover the
 * first-run guide and later direct launches, tabs and pager kept in step with the title and icons,
 * the exit and theme-coloured confirm dialogs, and the timer countdown after recreation. They also
 * cover the settings result that restarts home, the rating prompt driven by stored launch dates
 * and counts, and the ad screen closing. Host supplies the boot, settling, activity waiting and
 * media service used throughout, and launchedDaysAgo writes the preference state that MainActivity
 * reads when it starts.
 */
package com.norsadex.sleep.free;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsadex.sleep.free.activity.AdActivity;
import com.norsadex.sleep.free.activity.GuideActivity;
import com.norsadex.sleep.free.activity.MainActivity;
import com.norsadex.sleep.free.activity.SettingActivity;
import com.norsadex.sleep.free.activity.StartActivity;
import com.norsadex.sleep.free.stubs.Host;
import com.norsadex.sleep.free.tools.CustomSharedPreferences;
import com.norsadex.sleep.free.tools.ThemeColorManager;
import com.norsadex.sleep.free.widget.dialog.AdCustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        Host.boot();
    }

    /**
     * Builds MainActivity through setup, then lets Host.settle run 100 ms of pending work before
     * any check reads its views.
     */
    private MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle(100);
        return main;
    }

    @Test
    public void firstLaunchShowsTheGuideThenHomeAndLaterLaunchesGoHome() throws Exception {
        // With fresh preferences the start screen opens the guide; Host.next waits up to 3000 ms
        // for the next started activity.
        Robolectric.buildActivity(StartActivity.class).setup();
        Activity guide = Host.next(3000);
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
        TextView button = null;
        for (int i = 0; i < 3; i++) {
            // The button is the second child of the guide layout's root; each click is checked
            // against the page it was pressed on, and the third click closes the guide and opens
            // home.
            android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
            button = (TextView) root.getChildAt(1);
            assertEquals(i, pager.getCurrentItem());
            button.performClick();
            Host.settle(50);
        }
        assertTrue(guide.isFinishing());
        assertTrue(Host.next(100) instanceof MainActivity);

        // A second start, made after the guide has finished, goes straight home.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(Host.next(3000) instanceof MainActivity);
    }

    @Test
    public void tabsAndSwipesChangePageTitleAndIconAndTheWindmillAsksForAnAd() {
        MainActivity main = home();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        TextView title = (TextView) main.findViewById(R.id.tv_title);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Alarm Clock", title.getText().toString());
        // Selecting a tab moves the pager and changes the title; the selected tab's icon is fully
        // opaque and the others drop to 0.3 alpha.
        tabs.getTabAt(2).select();
        Host.settle(50);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Timer", title.getText().toString());
        assertEquals(1f, tabs.getTabAt(2).getCustomView().findViewById(R.id.img_timing).getAlpha(), 0f);
        assertEquals(0.3f, tabs.getTabAt(0).getCustomView().findViewById(R.id.img_clock).getAlpha(), 0f);
        // Moving the pager in the other direction selects the matching tab.
        pager.setCurrentItem(1);
        Host.settle(50);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("Sleep Aid", title.getText().toString());

        ImageView windmill = (ImageView) main.findViewById(R.id.img_ad);
        // The windmill's drawable is checked only after 2000 ms of settling; a click then only
        // logs an ad request and starts no activity.
        Host.settle(2000);
        assertNotNull(windmill.getDrawable());
        ShadowLog.clear();
        windmill.performClick();
        Host.settle(50);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("ad requested")));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backAsksBeforeClosing() {
        MainActivity main = home();
        // The first back press opens the exit dialog and cancel only dismisses it; the second
        // press is confirmed with ok, which finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The literal ends in a full-width question mark and must match the dialog text exactly.
        assertEquals("Are you sure to exit？", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theConfirmDialogOpensWithThemeButtonsFromEachConstructor() {
        MainActivity main = home();
        // Resolves the theme's second background colour id to a colour value, which both
        // constructors must apply to the ok text.
        int colour = main.getResources().getColor(new ThemeColorManager(main).getBackgroundColor2());
        for (AdCustomDialog dialog : new AdCustomDialog[]{new AdCustomDialog(main), new AdCustomDialog(main, R.style.Dialog, 0)}) {
            dialog.show();
            assertEquals(colour, ((TextView) dialog.findViewById(R.id.tv_ok)).getCurrentTextColor());
        }
    }

    @Test
    public void aRecreatedHomeScreenShowsTheTimerCountdown() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.tab_layout)).getTabAt(2).select();
        Host.settle(100);
        // After recreation the timer tab must still find its fragment and show the countdown.
        MainActivity main = controller.recreate().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        Host.settle(100);
        // The tag has the form FragmentPagerAdapter gives its pages: the pager id, then position
        // 2.
        TextView time = (TextView) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":2").getView().findViewById(R.id.tv_time);
        // The text must reach 00:00:04 within 3000 ms; the finally block cancels the timer even if
        // the wait fails, so it cannot run on into later tests.
        Host.mediaService.timing_start(5, 0, 0);
        try {
            assertTrue(Host.await(() -> "00:00:04".equals(time.getText().toString()), 3000));
        } finally {
            Host.mediaService.timing_cancel(false);
        }
    }

    @Test
    public void settingsResult12ReopensHomeOnTheSameTab() {
        MainActivity main = home();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3);
        main.findViewById(R.id.img_setting).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // Result code 12 from settings restarts home with the current tab, 3, as the position
        // extra and finishes this instance.
        shadowOf(main).receiveResult(settings, 12, null);
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(3, again.getIntExtra("position", -1));
        assertTrue(main.isFinishing());
    }

    /**
     * Stores the last launch as the year and day of year some days back, with Calendar handling a
     * year boundary, together with the launch count.
     */
    private void launchedDaysAgo(int days, int count) {
        Calendar then = Calendar.getInstance();
        then.add(Calendar.DAY_OF_YEAR, -days);
        CustomSharedPreferences prefs = CustomSharedPreferences.newInstance(RuntimeEnvironment.getApplication());
        prefs.putLoginTime(then.get(Calendar.YEAR), then.get(Calendar.DAY_OF_YEAR));
        prefs.putLoginCount(count);
    }

    @Test
    public void theThirdReturnWithinAWeekAsksForARating() {
        // With the last launch two days ago and a count of 2, the next home start shows the rating
        // dialog and resets the count to 0; ok then opens the store page for this package.
        launchedDaysAgo(2, 2);
        MainActivity main = home();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.tv_pingfen));
        assertEquals(0, CustomSharedPreferences.newInstance(main).getLoginCount());
        dialog.findViewById(R.id.tv_ok).performClick();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.norsadex.sleep.free", market.getDataString());
    }

    @Test
    public void onlyReturnsOneToSixDaysLaterCount() {
        // Each row holds days since the last launch, the stored count and the expected count: the
        // same day keeps 1, one to six days add one, and seven or more reset the count to 1.
        for (int[] c : new int[][]{{0, 1, 1}, {1, 1, 2}, {6, 1, 2}, {7, 1, 1}, {8, 2, 1}, {400, 1, 1}}) {
            launchedDaysAgo(c[0], c[1]);
            home();
            assertEquals("days " + c[0], c[2], CustomSharedPreferences.newInstance(RuntimeEnvironment.getApplication()).getLoginCount());
        }
        Calendar now = Calendar.getInstance();
        // Each start rewrites the login time to today's year and day of year, which are read back
        // as strings.
        assertEquals(Arrays.asList("" + now.get(Calendar.YEAR), "" + now.get(Calendar.DAY_OF_YEAR)), new ArrayList<>(CustomSharedPreferences.newInstance(RuntimeEnvironment.getApplication()).getLoginTime()));
        // With today's date already stored, a count of 0 becomes 1.
        CustomSharedPreferences.newInstance(RuntimeEnvironment.getApplication()).putLoginCount(0);
        home();
        assertEquals(1, CustomSharedPreferences.newInstance(RuntimeEnvironment.getApplication()).getLoginCount());
    }

    @Test
    public void adActivityWaitsForTheAdAndClosesWhenNoneIsServed() throws Exception {
        // The ad screen stays open at first and must finish on its own within 2000 ms.
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        assertFalse(ad.isFinishing());
        assertTrue(Host.await(ad::isFinishing, 2000));
    }
}
