/*
 * Robolectric tests for the settings share board, the start-up version check, the token-refresh
 * service and usage-event logging, all run against the server handle that Host.boot returns. Most
 * tests reach the settings screen through openSettings, drive its dialogs, and then check started
 * intents, toasts and log lines. logs turns ShadowLog entries for one tag into plain message
 * strings so tests can match on text. The version tests publish different version strings on the
 * server and compare each one with the installed 1.0.
 */
package com.norsadex.sleep.free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import com.norsadex.sleep.free.activity.MainActivity;
import com.norsadex.sleep.free.activity.SettingActivity;
import com.norsadex.sleep.free.service.MyFirebaseInstanceIDService;
import com.norsadex.sleep.free.stubs.Host;
import com.norsadex.sleep.free.stubs.ReplacementServer;
import com.norsadex.sleep.free.tools.CustomSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Expected EXTRA_TEXT of every share intent; the share test compares it exactly, so a change
     * to the app's share text must be mirrored here.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.norsadex.sleep.free";
    ReplacementServer server;

    @Before
    public void setUp() {
        // tearDown, the version tests and the token test all use this handle.
        server = Host.boot();
    }

    @After
    public void tearDown() {
        // Sets the published version back to 1.0 after each test, so a version published by one
        // test is not left on the server.
        server.publishVersion("1.0");
    }

    SettingActivity openSettings() throws Exception {
        // setup() runs create, start and resume, so the settings icon is laid out and can take a
        // click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.img_setting).performClick();
        // Host.next supplies the activity that the tap started, cast to SettingActivity through
        // the return type.
        return Host.next(2000);
    }

    /**
     * Returns only the message text of each item with the given tag, in logged order; a tag with
     * no entries gives an empty list, which the sdkIsPlay test relies on.
     */
    static List<String> logs(String tag) {
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    /** Starts the main screen as after a fresh process start and lets the version check answer. */
    Dialog startAndCheckVersion() throws Exception {
        ((CustomApplication) RuntimeEnvironment.getApplication()).versonIsShow = true;
        // Counting dialogs before the start lets the wait below see only a new dialog, even when
        // earlier starts in the same test left dialogs shown; null means none appeared.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        return Host.await(() -> ShadowDialog.getShownDialogs().size() > shown, 1500) ? ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void shareBoardHandsStoreLinkToAndroidShare() throws Exception {
        SettingActivity settings = openSettings();
        // One pass per share item, with i = 0 picking the first and i = 1 the second; both must
        // carry the same store link and success toast.
        for (int i = 0; i < 2; i++) {
            settings.findViewById(R.id.rela_share).performClick();
            ShadowAlertDialog board = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
            assertEquals("Facebook", board.getItems()[0].toString());
            assertEquals("Twitter", board.getItems()[1].toString());
            board.clickOnItem(i);
            // The started activity is a chooser, and the send intent itself is nested in its
            // EXTRA_INTENT.
            Intent send = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(STORE, send.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals("Share success", ShadowToast.getTextOfLatestToast());
        }
        // Only the second pass, item 1, is checked for its event text.
        assertTrue(logs("AppEventsLogger").contains("event Share Twitter"));
    }

    @Test
    public void shareWithoutShareAppFails() throws Exception {
        SettingActivity settings = openSettings();
        // checkActivities(true) makes startActivity fail when nothing resolves the intent, so
        // sharing takes its failure path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings.findViewById(R.id.rela_share).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("Share fail", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionOffersUpdateToStore() throws Exception {
        // 1.1 is newer than the installed 1.0, so the check must show the update dialog.
        server.publishVersion("1.1");
        Dialog dialog = startAndCheckVersion();
        assertEquals("Update", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("UPDATE", ((TextView) dialog.findViewById(R.id.tv_ok)).getText().toString());
        dialog.findViewById(R.id.tv_ok).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The update button uses the market: scheme, not the https link used for sharing.
        assertEquals("market://details?id=com.norsadex.sleep.free", intent.getDataString());
    }

    @Test
    public void skippedSameOrOlderVersionIsNotOffered() throws Exception {
        // "1.0.0" is the installed 1.0: parts compare as numbers.
        server.publishVersion("1.0.0");
        assertEquals(null, startAndCheckVersion());
        // 0.9 is older, so no dialog is shown.
        server.publishVersion("0.9");
        assertEquals(null, startAndCheckVersion());
        server.publishVersion("1.0.1");
        // Cancel on the 1.0.1 offer stores 1.0.1 as the skipped version, and the next start with
        // that same version shows nothing.
        startAndCheckVersion().findViewById(R.id.tv_cancel).performClick();
        assertEquals("1.0.1", CustomSharedPreferences.newInstance(RuntimeEnvironment.getApplication()).getVersonName());
        assertEquals(null, startAndCheckVersion());
        // 1.1 is above the skipped 1.0.1, so the offer comes back.
        server.publishVersion("1.1");
        assertNotNull(startAndCheckVersion());
    }

    @Test
    public void tokenRefreshInsertsPhoneThenUpdatesIt() throws Exception {
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        // The instance-ID event intent runs the service's refresh path, which first stores
        // Build.SERIAL as the client id.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, event).create().startCommand(0, 1);
        String serial = Build.SERIAL;
        assertEquals(serial, CustomSharedPreferences.newInstance(RuntimeEnvironment.getApplication()).getImei());
        // URL template with %s for the endpoint name; register_key is followed by the token the
        // server recorded for this serial.
        String sent = server.url() + "/clockNotification/%s?app_client_id=" + serial + "&register_key=";
        // Waits for the 200 response of insertPhone before reading the token, so server.phones()
        // holds it when queried.
        assertTrue(Host.await(() -> logs("http").toString().contains("<-- 200 " + String.format(sent, "insertPhone")), 3000));
        String token = server.phones().get(serial);
        assertTrue(logs("http").contains("--> GET " + String.format(sent, "insertPhone") + token));

        // A second refresh for a serial that already has a token must call updatePhone with the
        // same token and leave the stored token unchanged.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, event).create().startCommand(0, 1);
        assertTrue(Host.await(() -> logs("http").contains("--> GET " + String.format(sent, "updatePhone") + token), 3000));
        assertEquals(token, server.phones().get(serial));
    }

    @Test
    public void usageEventsReachStandInsOnlyWithSdkIsPlay() throws Exception {
        openSettings();
        // With sdkIsPlay at its default, opening settings logs an app event and a tracker hit
        // whose category and action are both Settings.
        assertTrue(logs("AppEventsLogger").contains("event Settings"));
        assertTrue(logs("Tracker").toString().contains("&ec=Settings, &ea=Settings"));

        // Clearing first means the emptiness checks below see only what the second open logged.
        ShadowLog.clear();
        ((CustomApplication) RuntimeEnvironment.getApplication()).sdkIsPlay = false;
        openSettings();
        // With sdkIsPlay false, no event, tracker or ad view lines are logged.
        assertTrue(logs("AppEventsLogger").isEmpty());
        assertTrue(logs("Tracker").isEmpty());
        assertTrue(logs("AdView").isEmpty());
    }
}
