/*
 * Handles the notification alarm broadcast by reading the isMorning flag from the intent. Only
 * when all four listed permissions are granted does it load settings and notification locations
 * from the database into Globalvar, start a GetLocation task and, two seconds later, schedule the
 * next pending notification. After that step it starts MyIntentService as a wakeful service. Any
 * exception in these steps is caught and logged only when Globalvar.DEBUG is set.
 */
package org.lornemex.weather.boardcast;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.lornemex.weather.Global.GlobalFunction;
import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.database.DataAdapter;
import org.lornemex.weather.model.GetLocation;

public class MyBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

            if (Globalvar.DEBUG) Log.v("MyBroadcastReceiver","onReceive");

        try {
            // A missing extra, or a missing extras bundle, makes this line throw, and the catch
            // below then skips both getInside and the service start.
            boolean isMorning = (boolean) intent.getExtras().get("isMorning");

            if (hasAllPermissions(context))
                getInside(context, isMorning);

            // MyIntentService releases the wake lock taken here.
            startWakefulService(context, new Intent(context, MyIntentService.class));

        } catch (Exception e) {
            if (Globalvar.DEBUG) Log.v("MyBroadcastReceiver",e.getMessage());
        }



    }

    /**
     * Each database call is wrapped in its own open("read") and close pair on the helper shared
     * through Globalvar.mDbHelper. Settings are read before daily_notification is tested, and when
     * it is not 1 nothing else in this method runs.
     */
    public void getInside(final Context mContext, boolean isMorning) {

        Globalvar.mDbHelper = new DataAdapter(mContext);
        Globalvar.mDbHelper.createDatabase();
        Globalvar.mDbHelper.open("read");
        Globalvar.mDbHelper.getsetting();
        Globalvar.mDbHelper.close();

        if (Globalvar.daily_notification == 1) {
            Globalvar.mDbHelper.open("read");
            Globalvar.notifyLocationItemArrayList = Globalvar.mDbHelper.getLocationItemArray(true, isMorning);
            Globalvar.mDbHelper.close();

            Globalvar.mDbHelper.open("read");
            Globalvar.mDbHelper.getCurrentNotif();
            Globalvar.mDbHelper.close();

            if (Globalvar.DEBUG) Log.v("Flow", "getLocation");

            GetLocation getLocation = new GetLocation(mContext, true, isMorning);
            getLocation.execute();

            // Waits 2000 ms before scheduling the next pending notification, using the looper of
            // the thread running onReceive. The broadcast is held open until then, so the process
            // is not ended before the next alarm is set.
            final PendingResult pendingResult = goAsync();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    GlobalFunction.setNotificationPending(mContext);
                    pendingResult.finish();
                }
            }, 1000* 2);

            if (Globalvar.DEBUG) {
                Log.v("MyBroadcastReceiver", "MyBroadcastReceiver");
            }

        }

    }

    public static final String[] permission_must = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Collects every permission in permission_must that is not granted and returns true only when
     * none is missing. One denied permission, such as CAMERA, is enough for false, and then
     * onReceive skips getInside but still starts the service.
     */
    public static boolean hasAllPermissions(Context mContext) {
        boolean result = false;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permission_must) {
            int value = ContextCompat.checkSelfPermission(mContext, p);
            if (value != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (listPermissionsNeeded.isEmpty()) {
            result = true;
        }
        return result;
    }
}
