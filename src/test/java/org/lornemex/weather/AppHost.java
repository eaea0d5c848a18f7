package org.lornemex.weather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.activity.SplashActivity;
import org.lornemex.weather.fragment.CameraFragment;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.util.ReflectionHelpers;

import weather.WeatherQueryStub;

/**
 * The host's part of a run: the weather stand-in as the query service, the user's Allow taps, a
 * device's last known position, and starting whatever activity the app asks for. Static app state
 * is cleared as a new process would have it.
 */
public final class AppHost {
    private static WeatherQueryStub stub;
    private static NetworkInfo network;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void newProcess() throws IOException {
        if (stub == null) {
            // Started from a daemon thread, its server threads are daemons too and end with the tests.
            Thread starter = new Thread(() -> {
                try {
                    stub = WeatherQueryStub.start(0, Paths.get("stubs/weather/places.tsv"));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        Globalvar.queryUrl = stub.queryUrl();
        Globalvar.currentLat = 0;
        Globalvar.currentLng = 0;
        Globalvar.currentItem = 0;
        Globalvar.countTimes = 0;
        Globalvar.locationItemArrayList = null;
        Globalvar.weatherItemArrayList = null;
        Globalvar.stickerTextViewMap = new HashMap<>();
        Globalvar.stickerTextViewMapId = new ArrayList<>();
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        CameraFragment.isEdit = false;
        CameraFragment.isTakingPicture = false;
        // A device with a back camera, turned 90 degrees as most are, and a flash.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void stopWeather() {
        stub.stop();
        stub = null;
    }

    /** Takes the device's network away, or gives back the one it had. */
    public static void network(boolean up) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!up) {
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(up ? network : null);
    }

    public static void reportPosition(double lat, double lng) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Runs the main looper until the condition holds; the app's tasks work on other threads. */
    public static void waitUntil(BooleanSupplier condition) {
        waitUntil(condition, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)));
    }

    /** As waitUntil, but runs one main-looper task at a time, so no task runs after the condition holds. */
    public static void stepUntil(BooleanSupplier condition) {
        waitUntil(condition, () -> {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        });
    }

    private static void waitUntil(BooleanSupplier condition, Runnable step) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            step.run();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Robolectric draws no frames, and a view's running scroll moves only when it is drawn; this
     * does that part of a frame for the given view.
     */
    public static <V extends View> V drawn(V view) {
        view.computeScroll();
        return view;
    }

    /** Starts the activity that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            Class<T> type = (Class<T>) Class.forName(next[0].getComponent().getClassName());
            return Robolectric.buildActivity(type, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Cursors that were opened and are not closed yet. */
    public static long openCursors() {
        return ShadowCloseGuard.getErrors().stream().filter(e -> String.valueOf(e.getMessage()).contains("Cursor")).count();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Hands the result of a finished screen back to the one that started it, as the system would. */
    public static void returnTo(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Launches the app from its launcher activity and returns the screen it opens. */
    public static <T extends Activity> T launch() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        T main = follow(splash.get());
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
