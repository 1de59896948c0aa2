/*
 * Robolectric tests of the weather tab against a reachable weather server, together with static
 * helpers that WeatherRulesTest also imports. Geo replaces Geocoder for every instance the app
 * makes, so any located device resolves to the region and city held in its static fields, which
 * tests change and then restore. Expected values are read from the same server with channel() at
 * the URL in the "weather.server.url" system property, so assertions follow whatever the server
 * currently answers. Pages are found by the tab's pager fragment tag, pull-to-refresh is driven
 * with synthetic touch events, and connection failures use a local port where nothing listens.
 */
package com.norsadex.sleep.free;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.*;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.norsadex.sleep.free.activity.*;
import com.norsadex.sleep.free.adapter.CompleteShowAdapter;
import com.norsadex.sleep.free.stubs.Host;
import com.norsadex.sleep.free.tools.CustomSharedPreferences;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.*;
import java.util.*;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = WeatherTest.Geo.class)
public class WeatherTest {
    /** The app makes its own Geocoder: what every instance finds. */
    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * Static, so a test can change what every Geocoder finds; each test that changes them puts
         * back these values in a finally block.
         */
        static String region = "California", city = "San Francisco";

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // Returns one address with only the admin area and locality set, whatever coordinates
            // or maximum are given.
            Address sf = new Address(Locale.US);
            sf.setAdminArea(region);
            sf.setLocality(city);
            return Collections.singletonList(sf);
        }
    }

    Application app;
    CustomSharedPreferences prefs;
    LocationManager lm;

    @Before
    public void boot() {
        Host.boot();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        prefs = CustomSharedPreferences.newInstance(app);
        lm = (LocationManager) app.getSystemService(Activity.LOCATION_SERVICE);
    }

    static MainActivity openWeatherTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        // Tab 3 is the weather page; the settle gives its location and network work time to land.
        Host.settle(1500);
        return main;
    }

    static View page(MainActivity main) {
        // The tag is the one FragmentPagerAdapter gives the fragment at position 3 of the pager.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":3").getView();
    }

    /** The texts of the views, joined by spaces. */
    static String text(View root, int... ids) {
        String s = "";
        for (int id : ids) {
            s += " " + ((TextView) root.findViewById(id)).getText();
        }
        // Each text gets a leading space and the first is removed, so at least one id is needed.
        return s.substring(1);
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).isShown();
    }

    static int errorImage(View page) {
        // Reads which resource the error image was created from, so the no-location and no-network
        // states can be told apart.
        return shadowOf(((ImageView) page.findViewById(R.id.img_error)).getDrawable()).getCreatedFromResId();
    }

    /** Pulls the page down; Robolectric never calls View.onAnimationEnd, which the spinner waits for. */
    static void pullDown(View page) throws Exception {
        ViewGroup srl = page.findViewById(R.id.srl);
        long t = SystemClock.uptimeMillis();
        // A drag from y 300 to 1520 in 20 px steps, 62 events: DOWN at the first, UP at the last,
        // MOVE between, event times 1 ms apart from t + 15 ms.
        for (int y = 300; y <= 1520; y += 20) {
            int action = y == 300 ? MotionEvent.ACTION_DOWN : y == 1520 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            srl.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 20, action, 300, y, 0));
        }
        // The drag must be long enough to start the refresh before the spinner's animation end is
        // forced.
        assertTrue(((SwipeRefreshLayout) srl).isRefreshing());
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(srl.getChildAt(1)); // the spinner
        Host.settle(1500);
    }

    /** The replacement server's weather for a place. */
    static JSONObject channel(String city) throws Exception {
        // The query is the quoted place as text="…", URL-encoded and sent to the server's yql
        // endpoint.
        String q = URLEncoder.encode("text=\"" + city + "\"", "UTF-8");
        try (InputStream in = new URL(System.getProperty("weather.server.url") + "yql?q=" + q).openStream()) {
            // The "\\A" delimiter makes next() return the whole reply in one piece; the channel
            // object is then taken from query.results.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                    .getJSONObject("query").getJSONObject("results").getJSONObject("channel");
        }
    }

    /** The place and today's high (it changes by the day only) as the page should show them. */
    static String placeAndHigh(String city) throws Exception {
        // The expected page text: the place, a space, and the first forecast day's high with a
        // degree sign.
        return city + " " + channel(city).getJSONObject("item").getJSONArray("forecast").getJSONObject(0).getString("high") + "°";
    }

    /**
     * Types the name, taps the search icon and waits; returns the same activity so calls can be
     * chained.
     */
    static <T extends Activity> T search(T select, String name) {
        ((EditText) select.findViewById(R.id.et_search)).setText(name);
        select.findViewById(R.id.img_search).performClick();
        Host.settle(1000);
        return select;
    }

    /** Taps views of the dialog on top, in turn. */
    static void tap(int... ids) {
        for (int id : ids) {
            // Each tap reads the latest dialog again, so a tap that opens a new dialog is followed
            // into it.
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
        }
        Host.settle(1500);
    }

    /** A URL on this machine where nothing answers. */
    static String closed(String path) throws Exception {
        // Binding port 0 gets a free port; try-with-resources closes the socket before the URL is
        // used, so nothing answers there.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + path;
        }
    }

    static int fToC(String f) {
        // Integer division by 1.8 in double, then truncation toward zero: 31 → 0, 100 → 37, 0 →
        // -17.
        return (int) ((Integer.parseInt(f) - 32) / 1.8);
    }

    @Test
    public void knownPlaceShowsItsWeatherInFahrenheitThenCelsiusAndPullAsksAgain() throws Exception {
        prefs.putAddress("Tokyo");
        MainActivity main = openWeatherTab();
        View page = page(main);
        // The expected wind, high and low come from the server's reply for Tokyo.
        JSONObject ch = channel("Tokyo"), today = ch.getJSONObject("item").getJSONArray("forecast").getJSONObject(0);
        String wind = ch.getJSONObject("wind").getString("speed"), high = today.getString("high"), low = today.getString("low");
        // The current temperature changes by the hour: the copy the app kept is the reply it had.
        String temp = prefs.getWeatherModel().getChannel().getItem().getCondition().getTemp();
        assertEquals("Tokyo " + ch.getJSONObject("item").getJSONObject("condition").getString("text") + " " + temp + "° " + high
                + "° " + low + "° " + wind + " mph", text(page, R.id.tv_address, R.id.tv_weather, R.id.tv_wendu,
                R.id.tv_highest_wendu, R.id.tv_lowest_wendu, R.id.tv_fengsu));
        assertNotNull(((ImageView) page.findViewById(R.id.img_weather)).getDrawable());
        // The update time is shown in 12-hour form, e.g. "Update 06:05 PM".
        assertTrue(text(page, R.id.tv_time).matches("Update \\d\\d:\\d\\d [AP]M"));
        RecyclerView chart = page.findViewById(R.id.recyclerView), list = page.findViewById(R.id.recyclerView2);
        // Seven days appear both in the chart and in the list.
        assertTrue(chart.getAdapter() instanceof CompleteShowAdapter && chart.getChildCount() == 7 && list.getChildCount() == 7);

        // Settings chooses °C; back on the tab within the hour the kept copy is shown in °C and km/h.
        main.findViewById(R.id.img_setting).performClick();
        SettingActivity settings = Host.next(2000);
        settings.findViewById(R.id.tv_c).performClick();
        settings.findViewById(R.id.img_back).performClick();
        // The settings result is passed back to the main activity by hand, then the page is read
        // from the activity Host.next returns.
        shadowOf(main).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), null);
        page = page(Host.next(2000));
        Host.settle(1000);
        // Within the hour the kept reply is reused and converted: °C by fToC, wind by × 1.6
        // rounded.
        assertEquals(fToC(temp) + "° " + fToC(high) + "° " + Math.round(Integer.parseInt(wind) * 1.6) + " km/h",
                text(page, R.id.tv_wendu, R.id.tv_highest_wendu, R.id.tv_fengsu));

        long keptAt = ((CustomApplication) app).getUpdateTime();
        // The pause lets the clock move, so a refresh must leave a strictly later update time.
        Thread.sleep(5);
        pullDown(page);
        assertTrue(((CustomApplication) app).getUpdateTime() > keptAt);
    }

    @Test
    public void withNoPlaceItAsksForLocationAndShowsTheDevicesPlace() throws Exception {
        // No permission and both providers off: the tab must ask for fine location first.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        shadowOf(lm).setProviderEnabled("gps", false);
        shadowOf(lm).setProviderEnabled("network", false);
        MainActivity main = openWeatherTab();
        View page = page(main);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);

        // Granted, but location is off: a toast and the location settings.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // Granted while location is off: a toast and the location source settings screen.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Host.settle(1000);
        assertEquals("Please check your internet connection and turn on the location!", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // Back from the settings with GPS on but no fix yet: the no-location state.
        shadowOf(lm).setProviderEnabled("gps", true);
        // Returning with GPS on but no fix yet gives the no-location image with the error and
        // place rows shown.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Host.settle(1000);
        assertEquals(R.mipmap.weather_wudingwei, errorImage(page));
        assertTrue(shown(page, R.id.line_error) && shown(page, R.id.line_address));

        // With a last known location, pulling down shows the place the Geocoder gives; the page
        // takes it on the main thread.
        final boolean[] offMain = {false};
        ((TextView) page.findViewById(R.id.tv)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                // Records whether any change to the place text ran outside the main looper.
                offMain[0] |= Looper.myLooper() != Looper.getMainLooper();
            }
        });
        shadowOf(lm).setLastKnownLocation("gps", new Location("gps"));
        pullDown(page);
        assertEquals(placeAndHigh("Ca Sa"), text(page, R.id.tv_address, R.id.tv_highest_wendu));
        assertTrue(shown(page, R.id.cd_content) && !shown(page, R.id.line_error) && !offMain[0]);
    }

    @Test
    public void aFoundPlaceWithoutACityShowsTheNoLocationStateAndAOneLetterRegionIsKept() throws Exception {
        // The locality is null for the first open, so the page must take the no-location state.
        shadowOf(lm).setLastKnownLocation("gps", new Location("gps"));
        Geo.city = null;
        try {
            View page = page(openWeatherTab());
            assertEquals(R.mipmap.weather_wudingwei, errorImage(page));
            assertTrue(shown(page, R.id.line_error) && shown(page, R.id.line_address));
            // A one-letter region is used as it is: "C" and San Francisco show as "C Sa".
            Geo.region = "C";
            Geo.city = "San Francisco";
            pullDown(page);
            assertEquals(placeAndHigh("C Sa"), text(page, R.id.tv_address, R.id.tv_highest_wendu));
        } finally {
            Geo.region = "California";
            Geo.city = "San Francisco";
        }
    }

    @Test
    public void unknownPlaceOrNoConnectionShowsTheNoNetworkState() throws Exception {
        String url = System.getProperty("weather.server.url");
        for (String place : new String[]{"Atlantis", "Tokyo"}) {
            // "Atlantis" is sent to the real server as an unknown place; "Tokyo" is sent to a
            // closed port for a lost connection.
            System.setProperty("weather.server.url", place.equals("Tokyo") ? closed("/v1/public/") : url);
            try {
                prefs.putAddress(place);
                View page = page(openWeatherTab());
                // Both cases show the no-network image, hide the place row and content, and forget
                // the stored address.
                assertEquals(place, R.mipmap.weather_wuwangluo, errorImage(page));
                assertTrue(shown(page, R.id.line_error) && !shown(page, R.id.line_address) && !shown(page, R.id.cd_content));
                assertNull("the place is forgotten", prefs.getAddress());
            } finally {
                System.setProperty("weather.server.url", url);
            }
        }
    }

    @Test
    public void placeRowOffersLocatingSavedPlacesAndSearch() throws Exception {
        prefs.putAddress("Tokyo");
        prefs.putSearchAddress("London/Berlin");
        MainActivity main = openWeatherTab();
        View page = page(main);

        // A saved place.
        page.findViewById(R.id.line_address).performClick();
        // The address dialog lists the saved places in order.
        assertEquals("London Berlin", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_address_one, R.id.tv_address_two));
        // Choosing the second saved place and OK loads Berlin's weather.
        tap(R.id.rela_address_two, R.id.tv_ok);
        assertEquals(placeAndHigh("Berlin"), text(page, R.id.tv_address, R.id.tv_highest_wendu));

        // Locate again.
        shadowOf(lm).setLastKnownLocation("gps", new Location("gps"));
        page.findViewById(R.id.line_address).performClick();
        tap(R.id.rela_select, R.id.tv_ok);
        assertEquals("Ca Sa", text(page, R.id.tv_address));

        // Add: search by name.
        page.findViewById(R.id.line_address).performClick();
        tap(R.id.line_add_address);
        AddressSelectActivity select = Host.next(2000);
        RecyclerView found = search(select, "Par").findViewById(R.id.recyclerView);
        assertEquals("Paris,Ile-de-France,France", text(found.getChildAt(0), R.id.tv_city));
        found.getChildAt(0).performClick();
        // Picking a search result closes the search screen with result code 13.
        assertTrue(select.isFinishing() && shadowOf(select).getResultCode() == 13);
        // Code 13 and the result intent are passed back to the main activity by hand, which then
        // shows the chosen place's weather.
        shadowOf(main).receiveResult(select.getIntent(), 13, shadowOf(select).getResultIntent());
        Host.settle(1500);
        assertEquals(placeAndHigh("Paris"), text(page, R.id.tv_address, R.id.tv_highest_wendu));
    }
}
