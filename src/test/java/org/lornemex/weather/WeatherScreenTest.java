/*
 * Drives the main weather screen under Robolectric: each test gets a MainActivity from
 * AppHost.launch(), sometimes after reporting a device position, and then reads toolbar texts,
 * background colours and rows built by the list adapter. The expected conditions, temperatures and
 * places come from the weather the query service returns for the reported position or for the
 * saved London entry. The tests cover the drawer of places, pull-to-refresh with and without
 * network, the toolbar clock stopping after destroy, sharing a picture, external links, the about
 * screen and the back-button exit sequence.
 */
package org.lornemex.weather;

import static org.lornemex.weather.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.activity.AboutActivity;
import org.lornemex.weather.activity.MainActivity;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics mode makes Robolectric draw views with real rendering, so drawing produces real
 * pixels.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherScreenTest {

    /**
     * Runs before each test, because several tests read static Globalvar state that an earlier
     * launch could leave behind.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
    }

    /**
     * Asks the adapter for a new view at a position, passing no view to recycle, so the row shows
     * the adapter's current data even when it is off screen. Positions used here: 0 is the header,
     * 2 the forecast, 4 wind and barometer, and 6 the sun times.
     */
    static View row(Activity main, int position) {
        ListView list = main.findViewById(R.id.my_listview);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void weatherScreenShowsConditionForecastWindAndSun() {
        AppHost.reportPosition(40.71, -74.0);
        MainActivity main = AppHost.launch();
        assertEquals("New York", text(main.findViewById(R.id.toolbar), R.id.toolbar_address));
        View header = row(main, 0);
        assertEquals("Sunny", text(header, R.id.condition_text));
        assertEquals("41.0°F", text(header, R.id.iv_tempAvg));
        assertEquals("43.0°F", text(header, R.id.tempHigh));
        assertEquals("33.0°F", text(header, R.id.tempLow));
        ListView forecast = row(main, 2).findViewById(R.id.listview);
        // The forecast has five days, and the first is labelled with today's full English weekday.
        assertEquals(5, forecast.getAdapter().getCount());
        View today = forecast.getAdapter().getView(0, null, forecast);
        assertEquals(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date()), text(today, R.id.day));
        assertNotNull(((android.widget.ImageView) today.findViewById(R.id.codeImage)).getDrawable());
        assertTrue(((AnimationDrawable) header.findViewById(R.id.iv_animation).getBackground()).isRunning());
        // Wind joins the speed, its unit and a compass point; pressure is shown in mBar.
        assertEquals("12.0 mph NW", text(row(main, 4), R.id.wind_value));
        assertEquals("1018.0 mBar", text(row(main, 4), R.id.barometer_value));
        // The sun row shows sunrise up to and including hour 12 of Globalvar.current and sunset
        // after that, so the expectation reads the same clock.
        boolean morning = Globalvar.current.get(Calendar.HOUR_OF_DAY) <= 12;
        assertEquals(morning ? "07:12 AM" : "04:31 PM", text(row(main, 6), R.id.sunrise_sunset_value));
        // This daytime place gives the header colorPrimary; the Sydney test expects colorSetting
        // instead.
        assertEquals(main.getResources().getColor(R.color.colorPrimary), ((ColorDrawable) header.getBackground()).getColor());

        // The toolbar clock ticks until the screen is gone, and then stops after the tick already due.
        TextView clock = (TextView) main.findViewById(R.id.toolbar_name);
        // Clearing the text first lets the wait see a fresh tick rather than the text already
        // there.
        clock.setText("");
        AppHost.waitUntil(() -> clock.getText().length() > 0);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        // The text is cleared only after this idle, because the tick already queued may still
        // write it. An empty text after the second idle shows that no tick was scheduled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        clock.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", clock.getText().toString());
    }

    @Test
    public void drawerShowsPositionAndSavedPlacesAndPicksOneInItsColour() {
        // The Sydney position gives "Fair" with colorSetting on both the header row and the
        // toolbar.
        AppHost.reportPosition(-33.87, 151.2);
        MainActivity main = AppHost.launch();
        assertEquals("Fair", text(row(main, 0), R.id.condition_text));
        int night = main.getResources().getColor(R.color.colorSetting);
        assertEquals(night, ((ColorDrawable) row(main, 0).getBackground()).getColor());
        assertEquals(night, ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        main.findViewById(R.id.toolbar_nav).performClick();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The drawer slides open over time, so the check waits instead of asserting right after
        // the click.
        AppHost.waitUntil(() -> AppHost.drawn(drawer).isDrawerOpen(Gravity.LEFT));
        assertEquals(View.VISIBLE, main.findViewById(R.id.current_location).getVisibility());
        // Saved places fill numbered slots: with one saved place, slot 1 shows London and slot 2
        // is hidden.
        assertEquals("London", text(main, R.id.tv_location1));
        assertEquals(View.GONE, main.findViewById(R.id.location2).getVisibility());
        // The helper is opened for reading only around the query and closed straight after; the
        // first saved row is London at latitude 51.507.
        Globalvar.mDbHelper.open("read");
        assertEquals(51.507, Globalvar.mDbHelper.getLocationItemArray(false, false).get(0).lat, 0);
        Globalvar.mDbHelper.close();
        // Picking a saved place closes the drawer and switches the list to it; the toolbar address
        // changes later, hence its own wait.
        main.findViewById(R.id.location1).performClick();
        AppHost.waitUntil(() -> !AppHost.drawn(drawer).isDrawerOpen(Gravity.LEFT));
        assertEquals("Cloudy", text(row(main, 0), R.id.condition_text));
        AppHost.waitUntil(() -> "London".equals(text(main, R.id.toolbar_address)));
        int day = main.getResources().getColor(R.color.colorPrimary);
        // The colour follows the picked place: the toolbar and the window background both turn
        // colorPrimary.
        assertEquals(day, ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(day, ((ColorDrawable) main.getWindow().getDecorView().getBackground()).getColor());
    }

    @Test
    public void withoutPositionTheSavedPlaceIsShownFirst() {
        // With no reported position, the list holds only the saved place, and the current-location
        // entry is hidden.
        MainActivity main = AppHost.launch();
        assertEquals(1, Globalvar.weatherItemArrayList.size());
        assertEquals("Cloudy", text(row(main, 0), R.id.condition_text));
        assertEquals(View.GONE, main.findViewById(R.id.current_location).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.location1).getVisibility());
        assertEquals("London", text(main, R.id.tv_location1));
    }

    @Test
    public void pullToRefreshFetchesAgainAndKeepsThePlace() {
        AppHost.reportPosition(40.71, -74.0);
        MainActivity main = AppHost.launch();
        // Selecting slot 1 makes London the current item before the refresh.
        main.findViewById(R.id.location1).performClick();
        // The new position takes effect only in the next fetch.
        AppHost.reportPosition(53.96, -1.08);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.activity_main_swipe_refresh_layout);
        // The refresh listener is a private field of SwipeRefreshLayout, so reading it by
        // reflection runs the refresh without a swipe gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The loading animation shows at once and hides when the fetch ends.
        assertEquals(View.VISIBLE, main.findViewById(R.id.loading_animation).getVisibility());
        AppHost.waitUntil(() -> main.findViewById(R.id.loading_animation).getVisibility() == View.GONE);
        assertEquals("York", Globalvar.weatherItemArrayList.get(0).locationCity);
        // Index 0 is now York from the new position, while the selection stays on index 1, London,
        // as the Cloudy header confirms.
        assertEquals(1, Globalvar.currentItem);
        assertEquals("Cloudy", text(row(main, 0), R.id.condition_text));
        assertFalse(swipe.isRefreshing());

        // Without network the refresh ends in the error toast, and the drawer keeps the last weather.
        AppHost.network(false);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        AppHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // A failed fetch must still hide the loading animation and stop the refresh spinner.
        assertEquals(View.GONE, main.findViewById(R.id.loading_animation).getVisibility());
        assertFalse(swipe.isRefreshing());
        // Index 0 still holds York's earlier result, so choosing the current location shows
        // Showers.
        main.findViewById(R.id.current_location).performClick();
        assertEquals("Showers", text(row(main, 0), R.id.condition_text));
    }

    @Test
    public void aboutShowsTheVersionAndATapCloses() {
        MainActivity main = AppHost.launch();
        main.findViewById(R.id.about_row).performClick();
        AboutActivity about = AppHost.follow(main);
        assertEquals("Version : 1.4", text(about, R.id.version));
        // A tap on the text finishes the about screen.
        about.findViewById(R.id.about_text).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void shareSendsThePictureAndCleansUpOnReturn() {
        MainActivity main = AppHost.launch();
        main.findViewById(R.id.toolbar_share).performClick();
        // The share button starts a chooser, and the real share intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is offered as a content URI under the app's provider authority, not as a
        // file path.
        assertEquals("org.lornemex.weather.provider", uri.getAuthority());
        assertTrue(main.fileCap.length() > 0);
        // The share button stays hidden while the chooser is open.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.toolbar_share).getVisibility());
        // Returning a result shows the button again and deletes the picture file fileCap.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar_share).getVisibility());
        assertFalse(main.fileCap.exists());
    }

    @Test
    public void headerAndBannerOpenTheirLinks() {
        MainActivity main = AppHost.launch();
        // The header's first block opens the shown place's forecast link in a viewer.
        row(main, 0).findViewById(R.id.layout1).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().endsWith("/forecast/44418"));
        main.findViewById(R.id.yahoo_banner).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void backClosesTheDrawerThenExitsOnASecondPress() {
        MainActivity main = AppHost.launch();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.toolbar_nav).performClick();
        AppHost.waitUntil(() -> AppHost.drawn(drawer).isDrawerOpen(Gravity.LEFT));
        // The first press only closes the open drawer.
        main.onBackPressed();
        AppHost.waitUntil(() -> !AppHost.drawn(drawer).isDrawerOpen(Gravity.LEFT));
        // With the drawer closed, one press only warns with a toast, and the process keeps
        // running.
        main.onBackPressed();
        assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // A further press after the warning kills the process.
        main.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
