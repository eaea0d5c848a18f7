/*
 * Covers the splash start. With a position reported and permissions allowed, launch ends on the
 * main screen with weather for the current position first and the saved place second, and with no
 * cursor left open. With the required permissions refused, each one is requested once over
 * repeated pause and resume cycles, nothing is loaded, and granting them later lets the next
 * resume continue to the main screen.
 */
package org.lornemex.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.activity.MainActivity;
import org.lornemex.weather.activity.SplashActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(AppRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
    }

    @Test
    public void startFetchesPositionAndSavedPlaceThenOpensMain() {
        AppHost.reportPosition(40.71, -74.0);
        MainActivity main = AppHost.launch();
        assertEquals(2, Globalvar.weatherItemArrayList.size());
        assertEquals("New York", Globalvar.weatherItemArrayList.get(0).locationCity);
        assertEquals("London", Globalvar.weatherItemArrayList.get(1).locationCity);
        assertTrue(main != null);
        // Loading must close every cursor it opened.
        assertEquals(0, AppHost.openCursors());
    }

    @Test
    public void eachRefusedPermissionIsAskedOnceAndAGrantLaterStillStarts() {
        shadowOf(AppHost.app()).denyPermissions(SplashActivity.permission_must);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        List<String> asked = new ArrayList<>();
        ShadowActivity.PermissionsRequest last = null;
        // Each dialog pauses the screen and, refused, resumes it.
        for (int i = 0; i < 4; i++) {
            ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
            // A new request object means a new dialog, so each one is counted once even when
            // resumes repeat.
            if (request != last) {
                asked.addAll(Arrays.asList(request.requestedPermissions));
            }
            last = request;
            splash.pause().resume();
        }
        // Three distinct requests, in this order, with no permission asked twice.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), asked);
        // Nothing was loaded, and the permission screens started are let go.
        assertNull(Globalvar.locationItemArrayList);
        // Drains the screens started so far, so the follow below sees the activity started after
        // the grant.
        while (shadowOf(splash.get()).getNextStartedActivity() != null) {
        }

        shadowOf(AppHost.app()).grantPermissions(SplashActivity.permission_must);
        splash.pause().resume();
        assertTrue(AppHost.follow(splash.get()) instanceof MainActivity);
    }
}
