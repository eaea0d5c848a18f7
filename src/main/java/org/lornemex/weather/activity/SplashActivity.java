/*
 * Entry screen that, on API 23 and up, requests fine location, storage and camera permissions one
 * at a time before loading app data. Each onResume requests the first missing permission not yet
 * asked and returns; the dialog pauses the activity, and the next resume moves on to the next
 * permission. Once hasAllPermissions finds all four listed permissions granted, or on older API
 * levels at once, getInside creates the database helper and loads settings, locations, codes and
 * current-notification data into Globalvar. It then schedules notifications and starts
 * GetLocation.
 */
package org.lornemex.weather.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.lornemex.weather.Global.GlobalFunction;
import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.R;
import org.lornemex.weather.database.DataAdapter;
import org.lornemex.weather.model.GetLocation;

public class SplashActivity extends Activity {
    String TAG = "SplashActivity";
    /**
     * hasAllPermissions checks this list; it includes coarse location, which onResume never
     * requests on its own.
     */
    public static final String[] permission_must = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * hasAllPermissions sets this to false whenever a permission is missing; this class never sets
     * it to true.
     */
    public static boolean pass_all_permission = false;
    // Each permission is asked once per screen, so a refused one is not asked again on every resume.
    Set<String> asked = new HashSet<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasLocationPermission != PackageManager.PERMISSION_GRANTED && asked.add(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Each missing permission is requested separately, all with request code 1, one
                // dialog per resume.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                return;
            }
            int hasStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasStoragePermission != PackageManager.PERMISSION_GRANTED && asked.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return;
            }

            int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED && asked.add(Manifest.permission.CAMERA)) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                return;
            }

            // Continue only once every required permission is granted
            if (SplashActivity.hasAllPermissions(this)) {
                getInside();
            }


        } else {
            getInside();
        }

    }

    public void getInside() {
        // A new helper replaces any earlier one in Globalvar. Other screens, such as
        // SettingActivity's setters, use Globalvar.mDbHelper, so this has to run first.
        Globalvar.mDbHelper = new DataAdapter(this);
        Globalvar.mDbHelper.createDatabase();
        // Each query is wrapped in its own open and close pair, so the helper is never left open
        // between loads.
        Globalvar.mDbHelper.open("read");
        Globalvar.mDbHelper.getsetting();
        Globalvar.mDbHelper.close();
        Globalvar.mDbHelper.open("read");
        Globalvar.locationItemArrayList = Globalvar.mDbHelper.getLocationItemArray(false, false);
        Globalvar.mDbHelper.close();
        Globalvar.mDbHelper.open("read");

        Globalvar.codeItemArrayList = Globalvar.mDbHelper.getCodeItemArray();
        Globalvar.mDbHelper.close();

        Globalvar.mDbHelper.open("read");

        Globalvar.mDbHelper.getCurrentNotif();
        Globalvar.mDbHelper.close();

        // Notifications are scheduled only after the settings, location list and
        // current-notification data have been loaded above.
        GlobalFunction.setNotificationPending(this);
        if (Globalvar.DEBUG) Log.v("Flow", "getLocation");
        GetLocation getLocation = new GetLocation(SplashActivity.this, false, null);
        getLocation.execute();
    }

    /**
     * Gathers every entry of permission_must that is not granted, using ContextCompat so the check
     * also works below API 23. Returns true only when that list is empty.
     */
    public static boolean hasAllPermissions(Activity act) {
        List<String> listPermissionsNeeded = new ArrayList<String>();
        for (String p : permission_must) {
            int result = ContextCompat.checkSelfPermission(act, p);

            if (result != PackageManager.PERMISSION_GRANTED) {
                pass_all_permission = false;

                listPermissionsNeeded.add(p);
            }
        }

        return listPermissionsNeeded.isEmpty();
    }


}
