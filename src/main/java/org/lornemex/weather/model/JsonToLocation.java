/*
 * Parses a place search reply into LocationItem objects for SearchLocationActivity, then tells
 * that activity to show them. The list is created in the constructor and its reference is placed
 * in the activity before parsing, so items added in doInBackground land directly in the activity's
 * list. getFromJson turns one place object into an item and drops countries and special
 * administrative regions.
 */
package org.lornemex.weather.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.activity.SearchLocationActivity;
import org.lornemex.weather.object.LocationItem;

public class JsonToLocation extends AsyncTask<String, Void, String>{
    private final String TAG = "JsonToLocation";
    private Context mContext;
    ArrayList<LocationItem> locationItemArrayList;

    /**
     * The context must be a SearchLocationActivity, or the cast here and in onPostExecute throws.
     */
    public JsonToLocation(Context mContext){
        this.mContext = mContext;
        locationItemArrayList = new ArrayList<LocationItem>();
        ((SearchLocationActivity)mContext).locationItemArrayList = locationItemArrayList;
    }

    @Override
    protected String doInBackground(String... data) {
        String json = data[0];
        String result;
        // No response (e.g. no network connection)
        if (json == null) return "fail";
        try {
            JSONObject jObj = new JSONObject(json);
            JSONObject jQuery = jObj.getJSONObject("query");
            // A count above 1 means place is an array; otherwise it is read as one object, and if
            // it is missing, the JSONException marks the result as fail.
            if(jQuery.getInt("count") > 1){
                JSONArray jPlace = jQuery.getJSONObject("results").getJSONArray("place");
                for (int i = 0; i < jPlace.length();i++) {
                    try {
                        JSONObject item = jPlace.getJSONObject(i);
                        // getFromJson runs twice per place, once to test for null and once to keep
                        // the item; a place that throws is logged and skipped without stopping the
                        // loop.
                        if(getFromJson(item) != null) {
                            LocationItem locationItem = getFromJson(item);
                            locationItemArrayList.add(locationItem);
                        }
                    }catch (Exception e1){
                        if(Globalvar.DEBUG) Log.v("AllError", e1.getMessage());
                    }
                }
            }else{
                JSONObject jPlace = jQuery.getJSONObject("results").getJSONObject("place");
                try {
                    if(getFromJson(jPlace) != null) {
                        LocationItem locationItem = getFromJson(jPlace);
                        locationItemArrayList.add(locationItem);
                    }
                }catch (Exception e1){
                    if(Globalvar.DEBUG) Log.v("AllError", e1.getMessage());
                }
            }
            result = "work";
        } catch (JSONException je){
            je.printStackTrace();
            if(Globalvar.DEBUG) Log.v("JSONException",je.getMessage());
            result = "fail";
        }
        return result;
    }
    @Override
    protected void onPostExecute(String result) {
        // setSearch is called whether the result is work or fail.
        super.onPostExecute(result);
        ((SearchLocationActivity)mContext).setSearch();
    }
    /**
     * Throws when placeTypeName, woeid or centroid is missing; a missing name becomes empty, and a
     * missing country or admin1 falls back to the city, so Paris with no admin1 gets region Paris.
     */
    public static LocationItem getFromJson(JSONObject jsonObject) throws JSONException{
        LocationItem locationItem = new LocationItem();
        boolean isNull = false;
        String placeTypeNameStr = jsonObject.getJSONObject("placeTypeName").getString("content");
        if(placeTypeNameStr.equals("Special Administrative Region") || placeTypeNameStr.equals("Country"))
            isNull = true;
        try {
            locationItem.city = jsonObject.getString("name");
        }catch (JSONException jsonException){
            locationItem.city = "";
        }
        locationItem.woeid = jsonObject.getString("woeid");
        // New places start with both morning and evening notifications on.
        locationItem.notify_evening = 1;
        locationItem.notify_morning = 1;
        try {
            locationItem.country = jsonObject.getJSONObject("country").getString("content");
        }catch (JSONException jsonException){
            locationItem.country = locationItem.city;
        }
        try {
            locationItem.region = jsonObject.getJSONObject("admin1").getString("content");
        }catch (JSONException jsonException){
            locationItem.region = locationItem.city;
        }
        JSONObject centroid = jsonObject.getJSONObject("centroid");
        locationItem.lat = centroid.getDouble("latitude");
        locationItem.lng = centroid.getDouble("longitude");
        // The item is built in full before a country or special administrative region is turned
        // into null.
        if(isNull) locationItem = null;
        return locationItem;
    }
}
