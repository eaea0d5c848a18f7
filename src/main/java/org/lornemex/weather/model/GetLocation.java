/*
 * Reads the last known device position on a background thread, stores its coordinates in
 * Globalvar, then always starts GetJSONFromServer in the mode the constructor set, foreground
 * refresh or broadcast. The fetch runs even when no position was found, and in that case Globalvar
 * keeps its earlier coordinates.
 */
package org.lornemex.weather.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.fragment.WeatherFragment;

public class GetLocation extends AsyncTask<String, Void, String>{
    private final String TAG = "GetLocation";
    private Context mContext;
    /**
     * isMorning matters only in broadcast mode and is forwarded unchanged.
     */
    boolean isUpdated = false, isBroadcast = false, isMorning = false;
    WeatherFragment weatherFragment;
    public GetLocation(Context mContext, boolean isUpdated, WeatherFragment weatherFragment){
        this.mContext = mContext;
        this.isUpdated = isUpdated;
        this.weatherFragment = weatherFragment;
    }
    public GetLocation(Context mContext, boolean isBroadcast, boolean isMorning){
        this.mContext = mContext;
        this.isBroadcast = isBroadcast;
        this.isMorning = isMorning;
    }

    @Override
    protected String doInBackground(String... data) {
        // Any failure in this block, such as a SecurityException from a location call, is dropped
        // and the coordinates stay as they were.
        try {

            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            // Providers are tried in the order network, GPS, passive, and passive only when a
            // location permission is granted.
            Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null)
                location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                // With neither fine nor coarse permission granted, the task ends without touching
                // the stored coordinates.
                if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }
                location = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }
            if (location != null) {
                Globalvar.currentLng = location.getLongitude();
                Globalvar.currentLat = location.getLatitude();
            }
        } catch (Exception t) {

        }
        return null;
    }
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if(Globalvar.DEBUG) Log.v("Flow", "GetJSONFromServer");
        // The result is always null and unused; the next step depends only on isBroadcast.
        if(!isBroadcast) {
            GetJSONFromServer getJSONFromServer = new GetJSONFromServer(mContext, isUpdated, weatherFragment);
            getJSONFromServer.execute();
        }
        else{
            GetJSONFromServer getJSONFromServer = new GetJSONFromServer(mContext, isBroadcast, isMorning);
            getJSONFromServer.execute();
            if(Globalvar.DEBUG) Log.v("MyBroadcastReceiver", "GetLocation");
        }
    }
}
