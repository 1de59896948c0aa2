/*
 * Robolectric tests of the weather page's rules: the unit chosen for figures and the chart, how
 * long a kept reply is reused, the no-location state, place search and the icon for each condition
 * code. Each test boots the stubs, grants fine location and writes a fixed weather reply straight
 * into CustomSharedPreferences with keep(), setting its fetch time through CustomApplication; it
 * then opens the weather tab with WeatherTest's helpers and reads the page. Graphics are drawn
 * natively so that chart cells can be rendered to bitmaps and their bars measured pixel by pixel.
 */
package com.norsadex.sleep.free;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.location.*;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.norsadex.sleep.free.activity.*;
import com.norsadex.sleep.free.model.WeatherModel2;
import com.norsadex.sleep.free.stubs.Host;
import com.norsadex.sleep.free.tools.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.util.Calendar;

import static com.norsadex.sleep.free.WeatherTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = WeatherTest.Geo.class)
public class WeatherRulesTest {
    /**
     * Seven days of {high, low} in °F; day 0 holds both extremes of the week, 100 and 0, which fix
     * the chart's scale.
     */
    static final int[][] WEEK = {{100, 0}, {60, 45}, {55, 30}, {70, 52}, {48, 41}, {62, 50}, {58, 44}};
    Application app;
    CustomSharedPreferences prefs;

    @Before
    public void boot() {
        Host.boot();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        prefs = CustomSharedPreferences.newInstance(app);
    }

    /** Keeps a weather reply for Tokyo as fetched the given minutes ago, in the given unit (0 °F, 1 °C). */
    void keep(String temp, String wind, int minutesAgo, int unit) {
        String days = "";
        for (int[] d : WEEK) {
            // Each day is prefixed with a comma and the first one is dropped by substring(1),
            // which leaves a valid JSON array.
            days += ",{code:'32',date:'17 Dec 2026',day:'Thu',high:'" + d[0] + "',low:'" + d[1] + "',text:'Sunny'}";
        }
        prefs.putAddress("Tokyo");
        prefs.putWeatherModel(new Gson().fromJson("{channel:{wind:{speed:'" + wind + "'},image:{link:''},item:{condition:{code:'32',"
                + "date:'Thu, 17 Dec 2026 06:00 PM JST',temp:'" + temp + "',text:'Sunny'},forecast:[" + days.substring(1) + "]}}}", WeatherModel2.class));
        prefs.putWenduDanwei(unit);
        ((CustomApplication) app).setUpdateTime(Calendar.getInstance().getTimeInMillis() - minutesAgo * 60000L);
    }

    @Test
    public void figuresAndChartFollowTheChosenUnit() {
        float dp = app.getResources().getDisplayMetrics().density;
        int theme = app.getResources().getColor(new ThemeColorManager(app).getBackgroundColor());
        for (int unit = 0; unit < 2; unit++) {
            // Kept 10 minutes ago, so the page shows this reply instead of asking the server.
            keep("31", "7", 10, unit);
            View page = page(openWeatherTab());
            RecyclerView chart = page.findViewById(R.id.recyclerView), list = page.findViewById(R.id.recyclerView2);
            // °C is truncated toward zero; km/h is mph times 1.6, rounded.
            assertEquals(unit == 0 ? "31° 100° 0° 7 mph Dec 17 100°/0°" : "0° 37° -17° 11 km/h Dec 17 37°/-17°",
                    text(page, R.id.tv_wendu, R.id.tv_highest_wendu, R.id.tv_lowest_wendu, R.id.tv_fengsu) + " "
                            + text(list.getChildAt(0), R.id.tv_day, R.id.tv_wendu));
            assertEquals(7, chart.getChildCount());
            // The chart is scaled to the week's extremes in the chosen unit: 100/0 in °F, 37/-17
            // in °C.
            int high = unit == 0 ? 100 : fToC("100"), low = unit == 0 ? 0 : fToC("0");
            for (int i = 0; i < 7; i++) {
                View cell = chart.getChildAt(i);
                // Each cell is drawn to a bitmap and its middle column scanned below 24 dp: the
                // first and last pixels in the theme color are the bar's top and bottom ends.
                Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
                cell.draw(new Canvas(bitmap));
                int top = -1, bottom = -1;
                for (int y = (int) (24 * dp); y < cell.getHeight(); y++) {
                    if (bitmap.getPixel(cell.getWidth() / 2, y) == theme) {
                        bottom = y;
                        top = top < 0 ? y : top;
                    }
                }
                // The bar runs from the day's high to its low; the week's high is 40 dp from the top, its
                // low 30 dp from the bottom; round ends add 3 dp.
                float span = (cell.getHeight() - 70 * dp) / (high - low);
                // Expected ends, with a 3 px tolerance: top at 37 dp + span × (weekHigh −
                // dayHigh), bottom at 43 dp + span × (weekHigh − dayLow); for day 0 in °F that is
                // 37 dp and height − 27 dp.
                for (int end = 0; end < 2; end++) {
                    int t = unit == 0 ? WEEK[i][end] : fToC("" + WEEK[i][end]);
                    assertEquals(unit + "/" + i, (end == 0 ? 37 : 43) * dp + span * (high - t), end == 0 ? top : bottom, 3);
                }
            }
        }
    }

    @Test
    public void keptCopyServesTheHourThenTheServerIsAskedAgain() throws Exception {
        // A reply kept 59 minutes ago is still shown (its made-up "999°"); at 61 minutes the
        // server is asked again and its own high replaces it.
        keep("999", "5", 59, 0);
        assertEquals("999°", text(page(openWeatherTab()), R.id.tv_wendu));
        keep("999", "5", 61, 0);
        View page = page(openWeatherTab());
        assertEquals(placeAndHigh("Tokyo"), text(page, R.id.tv_address, R.id.tv_highest_wendu));
    }

    @Test
    public void refusedLocationShowsTheNoLocationStateAndKeepsThePlaceRow() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = openWeatherTab();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The denied answer is given straight to the activity's callback.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        View page = page(main);
        assertEquals(R.mipmap.weather_wudingwei, errorImage(page));
        // The no-location image and error row appear, the place row stays, and no address is
        // stored.
        assertTrue(shown(page, R.id.line_address) && shown(page, R.id.line_error) && prefs.getAddress() == null);

        // A place typed by hand needs no location: after the hour it is asked for again and kept.
        keep("999", "5", 61, 0);
        assertEquals(placeAndHigh("Tokyo"), text(page(openWeatherTab()), R.id.tv_address, R.id.tv_highest_wendu));
        assertEquals("Tokyo", prefs.getAddress());
    }

    @Test
    public void searchSaysWhatWentWrongListsEveryMatchAndKeepsTheLastThreePlaces() throws Exception {
        // Three saved places, oldest first, separated by "/".
        prefs.putSearchAddress("London/Berlin/Madrid");
        AddressSelectActivity select = Robolectric.buildActivity(AddressSelectActivity.class).setup().get();
        // An empty query only shows a toast; "Atl" matches nothing and shows the text inside the
        // window.
        search(select, "");
        assertEquals("Please input the place to search", ShadowToast.getTextOfLatestToast());
        assertEquals("No location found", text(search(select, "Atl").getWindow().getDecorView(), R.id.tv_one));
        RecyclerView found = search(select, "san").findViewById(R.id.recyclerView);
        // "san" must list four matches; the third row shows the full name with its country.
        assertEquals("San Jose,California,United States United States", text(found.getChildAt(2), R.id.tv_city, R.id.tv_country));
        assertEquals(4, found.getChildCount());
        found.getChildAt(2).performClick();
        assertEquals("San Jose", shadowOf(select).getResultIntent().getStringExtra("address"));
        // Picking a place returns its short name and saves it last, dropping the oldest of three:
        // London/Berlin/Madrid becomes Berlin/Madrid/San Jose.
        assertEquals("Berlin/Madrid/San Jose", prefs.getSearchAddress());

        String url = System.getProperty("city.server.url");
        // The city server is pointed at a closed local port for the connection error, and the
        // property is put back in finally so other tests reach the server again.
        System.setProperty("city.server.url", closed("/"));
        try {
            assertEquals("No Internet Connect", text(search(select, "san").getWindow().getDecorView(), R.id.tv_one));
        } finally {
            System.setProperty("city.server.url", url);
        }
    }

    @Test
    public void everyConditionCodeHasAnIcon() {
        WeatherManager icons = new WeatherManager(app);
        // Codes 0 to 48 must each map to a non-zero 80-size image and to a drawable that loads;
        // "3200" must map too.
        for (int code = 0; code <= 48; code++) {
            assertNotEquals("code " + code, 0, icons.getWeatherImgForCode80("" + code));
            assertNotNull(app.getResources().getDrawable(icons.getWeatherImgForCode("" + code)));
        }
        assertNotEquals(0, icons.getWeatherImgForCode("3200"));
    }
}
