/*
 * Parses a weather JSON response off the main thread into WeatherItem objects, then acts on the
 * result on the main thread in one of three modes chosen by the constructor. doInBackground reads
 * query.results.channel as an array or a single object and builds each item with getFromJson. It
 * hands a work or fail string to onPostExecute. Results are stored in shared Globalvar lists
 * rather than returned. On success the update mode refreshes the given WeatherFragment, the start
 * mode opens MainActivity and the broadcast mode posts notifications. On failure a new
 * GetJSONFromServer task is started until the shared retry counter reaches 15.
 */
package org.lornemex.weather.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lornemex.weather.Global.GlobalFunction;
import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.activity.MainActivity;
import org.lornemex.weather.fragment.WeatherFragment;
import org.lornemex.weather.object.ForecastItem;
import org.lornemex.weather.object.WeatherItem;

public class JsonToValue extends AsyncTask<String, Void, String> {
    private final String TAG = "JsonToValue";
    private Context mContext;
    /**
     * True only when the update constructor is given true; it selects the fragment-refresh branch
     * in onPostExecute.
     */
    boolean isUpdated = false;
    /**
     * isMorning is read only for broadcast notifications and for building the retry task.
     */
    boolean isBroadcast, isMorning;
    /**
     * Null when the broadcast constructor is used, so any use outside the update branch must check
     * it.
     */
    WeatherFragment weatherFragment;

    /**
     * Update mode: isBroadcast is false, so results go to weatherItemArrayList and the given
     * fragment is refreshed afterwards.
     */
    public JsonToValue(Context context, boolean isUpdated, WeatherFragment weatherFragment) {
        mContext = context;
        this.isUpdated = isUpdated;
        this.weatherFragment = weatherFragment;
        isBroadcast = false;
    }

    /**
     * isUpdated stays false and weatherFragment null here, so onPostExecute takes the
     * start-activity or notification branch depending on isBroadcast.
     */
    public JsonToValue(Context context, boolean isBroadcast, boolean isMorning) {
        mContext = context;
        this.isBroadcast = isBroadcast;
        this.isMorning = isMorning;
    }

    @Override
    protected String doInBackground(String... params) {
        String result;
        // Only the first argument is read; a null one reports fail without any parsing.
        String string = params[0];
        // Items are parsed into a new list, which replaces only this mode's global list once the
        // whole response has parsed; a failure keeps the last good results.
        ArrayList<WeatherItem> itemArrayList = new ArrayList<>();

        try{
            if(string != null){
                JSONObject jsonObject = new JSONObject(string);
                JSONObject jQuery = jsonObject.getJSONObject("query");
                // With a count of 2 or more, channel is an array of places. A count of 0 or 1
                // expects a single channel object; if it is absent, getJSONObject throws and the
                // task reports fail.
                if(jQuery.getInt("count") > 1){
                    JSONObject jResults = jQuery.getJSONObject("results");
                    JSONArray jChannel = jResults.getJSONArray("channel");
                    for (int i = 0; i < jChannel.length(); i++) {
                        JSONObject jsonChannel = jChannel.getJSONObject(i);
                        // getFromJson throws on any missing required key, which abandons the whole
                        // batch rather than skipping that one place.
                        WeatherItem weatherItem = getFromJson(jsonChannel);
                        itemArrayList.add(weatherItem);
                    }
                }else{
                    JSONObject jResults = jQuery.getJSONObject("results");
                    JSONObject jChannel = jResults.getJSONObject("channel");
                    WeatherItem weatherItem = getFromJson(jChannel);
                    itemArrayList.add(weatherItem);
                }
                if(!isBroadcast) {
                    Globalvar.weatherItemArrayList = itemArrayList;
                }else{
                    Globalvar.notifyWeatherItemArrayList = itemArrayList;
                }
                if (Globalvar.DEBUG) {
                    Log.v("MyBroadcastReceiver",itemArrayList.size()+"");
                }
                // These two strings are the only values onPostExecute acts on.
                result = "work";
            }else{
                result = "fail";
            }
        } catch (JSONException errorJ) {
            errorJ.printStackTrace();
            result = "fail";
            if (Globalvar.DEBUG) {
                Log.v("JSONException", errorJ.getMessage());
            }
        }
        if (Globalvar.DEBUG) {
            Log.v("MyBroadcastReceiver","1 : "+isBroadcast);
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (Globalvar.DEBUG) {
            Log.v("Resultis",s);
        }
        if(s.equals("work")){
            try {
                // A success refills the shared retry budget for later failures.
                Globalvar.countTimes = 0;
                if (isUpdated) {
                    // Restores the selection to the place matching the current city, region and
                    // country. Each non-matching item sets currentItem to 0, so a match at index 2
                    // leaves 2 and no match leaves 0. An empty list leaves currentItem unchanged.
                    for (int i = 0; i < Globalvar.weatherItemArrayList.size(); i++) {
                        WeatherItem weatherItem = Globalvar.weatherItemArrayList.get(i);
                        if (weatherItem.locationCity.equals(Globalvar.currentCity) && weatherItem.locationRegion.equals(Globalvar.currentRegion) && weatherItem.locationCountry.equals(Globalvar.currentCountry)) {
                            Globalvar.currentItem = i;
                            break;
                        } else {
                            Globalvar.currentItem = 0;
                        }
                    }
                    // mContext must be a MainActivity in this branch because of the cast that
                    // follows these fragment calls.
                    weatherFragment.setLoadingHide();
                    weatherFragment.setNewAdapter();
                    weatherFragment.setFalseRefresh();
                    weatherFragment.toolbar_share.setVisibility(View.VISIBLE);
                    weatherFragment.checkNight();
                    ((MainActivity) mContext).setDrawer();
                } else {
                    if(!isBroadcast) {
                        if (Globalvar.DEBUG) {
                            Log.v("Flow", "mContext.startActivity");
                        }
                        // In start mode mContext must be an Activity; it opens MainActivity and
                        // then finishes itself, so the calling screen leaves the back stack.
                        Intent it = new Intent(mContext, MainActivity.class);
                        mContext.startActivity(it);
                        ((Activity) mContext).finish();
                    }
                    else{
                        if (Globalvar.DEBUG) {
                            Log.v("MyBroadcastReceiver","JsonToValue");
                        }
                        // Each item is notified with its list index as the second argument. With a
                        // known position, item 0 is the position's place, notified only when the
                        // slot's current-position switch is on.
                        for (int i = 0; i < Globalvar.notifyWeatherItemArrayList.size(); i++) {
                            WeatherItem weatherItem = Globalvar.notifyWeatherItemArrayList.get(i);
                            if(isMorning){
                                // A known position means both currentLat and currentLng are
                                // non-zero. A place at exactly 0 latitude or longitude therefore
                                // counts as unknown, and its item 0 is notified unconditionally.
                                if(Globalvar.currentLat != 0  && Globalvar.currentLng != 0  && i == 0) {
                                    if(Globalvar.current_morning != 0) GlobalFunction.addNotification(mContext, i, weatherItem);
                                }else{
                                    GlobalFunction.addNotification(mContext, i, weatherItem);
                                    if (Globalvar.DEBUG) {
                                        Log.v("MyBroadcastReceiver","isMorning");
                                    }
                                }
                            }else{
                                if(Globalvar.currentLat != 0  && Globalvar.currentLng != 0  && i == 0) {
                                    if(Globalvar.current_evening != 0) GlobalFunction.addNotification(mContext, i, weatherItem);
                                }else{
                                    GlobalFunction.addNotification(mContext, i, weatherItem);
                                    if (Globalvar.DEBUG) {
                                        Log.v("MyBroadcastReceiver","isNotMorning");
                                    }
                                }
                            }
                        }
                    }
                }
            }catch(Exception e){}
        }
        else if(s.equals("fail")){
            // Retries with a fresh GetJSONFromServer in the same mode up to 15 times; the counter
            // is a shared global, so tasks running side by side use the same budget.
            if(Globalvar.countTimes < 15) {
                if (Globalvar.DEBUG) {
                    Log.v("Itisin", "fail");
                }
                // isBroadcast picks the constructor; the update-style constructor carries
                // isUpdated and the fragment on to the retry.
                GetJSONFromServer getJSON = isBroadcast ? new GetJSONFromServer(mContext, isBroadcast, isMorning) : new GetJSONFromServer(mContext, isUpdated, weatherFragment);
                getJSON.execute();
                Globalvar.countTimes++;
            }else{
                // weatherFragment is null when the broadcast constructor was used, hence the
                // check; the toast below only needs mContext.
                if(weatherFragment != null){
                    weatherFragment.setLoadingHide();
                    weatherFragment.setFalseRefresh();
                }
                // The counter is not reset here, so later failures go straight to this toast until
                // a success resets it.
                Toast.makeText(mContext, "Error, Please Check your network and permission for app", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Static, so it can build an item from one channel object without a task. It throws
     * JSONException on any missing key or wrong type; only the sunrise and sunset parsing recovers
     * from bad input.
     */
    public static WeatherItem getFromJson(JSONObject jsonObject) throws JSONException {
        WeatherItem weatherItem = new WeatherItem();
        weatherItem.channelLink = jsonObject.getString("link");

        JSONObject jUnits = jsonObject.getJSONObject("units");
        weatherItem.unitDistance = jUnits.getString("distance");
        weatherItem.unitPressure = jUnits.getString("pressure");
        weatherItem.unitSpeed = jUnits.getString("speed");
        weatherItem.unitTemperature = jUnits.getString("temperature");

        JSONObject jLocation = jsonObject.getJSONObject("location");
        weatherItem.locationCity = jLocation.getString("city");
        weatherItem.locationRegion = jLocation.getString("region");
        weatherItem.locationCountry = jLocation.getString("country");

        JSONObject jWind = jsonObject.getJSONObject("wind");
        weatherItem.windChill = jWind.getDouble("chill");
        weatherItem.windDirection = jWind.getDouble("direction");
        weatherItem.windSpeed = jWind.getDouble("speed");

        JSONObject jAtmosphere = jsonObject.getJSONObject("atmosphere");
        weatherItem.atmosphereHumidity = jAtmosphere.getDouble("humidity");
        weatherItem.atmospherePressure = jAtmosphere.getDouble("pressure");
        weatherItem.atmosphereRising = jAtmosphere.getDouble("rising");
        weatherItem.atmosphereVisibility = jAtmosphere.getDouble("visibility");

        JSONObject jAstronomy = jsonObject.getJSONObject("astronomy");
        String sunriseJson = jAstronomy.getString("sunrise");
        String sunsetJson = jAstronomy.getString("sunset");
        // Times are parsed with the two-digit pattern first. If either one fails, both are parsed
        // again with the one-digit pattern.
        SimpleDateFormat format = new SimpleDateFormat("hh:mm aa");
        SimpleDateFormat fallbackFormat = new SimpleDateFormat("h:m aa");
        Date sunrise = null;
        Date sunset = null;
        try {
            sunrise = format.parse(sunriseJson);
            sunset = format.parse(sunsetJson);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.v("ParseException : ",e.getMessage());
            try {
                sunrise = fallbackFormat.parse(sunriseJson);
                sunset = fallbackFormat.parse(sunsetJson);
            } catch (ParseException e2) {
                e2.printStackTrace();
                Log.v("ParseException : ",e2.getMessage());
            }
        }
        // Both times are stored re-formatted with the two-digit pattern, so a parsed 7:5 pm
        // becomes 07:05 with the locale's PM marker. If either is still null, both keep their raw
        // strings, so the pair stays in one form.
        if(sunrise != null && sunset != null) {
            weatherItem.astronomySunrise = format.format(sunrise);
            weatherItem.astronomySunSet = format.format(sunset);
            if (Globalvar.DEBUG) {
                Log.v("weatherItem.Sun", "work");
            }
        }else{
            weatherItem.astronomySunrise = sunriseJson;
            weatherItem.astronomySunSet = sunsetJson;
            if (Globalvar.DEBUG) {
                Log.v("weatherItem.Sun", "fail");
            }
        }

        JSONObject jItem = jsonObject.getJSONObject("item");
        weatherItem.itemLat = jItem.getDouble("lat");
        weatherItem.itemLng = jItem.getDouble("long");
        weatherItem.itemTitle = jItem.getString("title");
        weatherItem.pubDate = jItem.getString("pubDate");

        JSONObject jCondition = jItem.getJSONObject("condition");
        weatherItem.conditionCode = jCondition.getInt("code");
        weatherItem.conditionDate = jCondition.getString("date");
        weatherItem.conditionTemp = jCondition.getDouble("temp");
        weatherItem.conditionText = jCondition.getString("text");

        // Forecast entries are appended in array order; high and low are read as ints and widened
        // into the double fields.
        JSONArray jsonForecastArr = jItem.getJSONArray("forecast");
        for (int j = 0; j < jsonForecastArr.length(); j++) {
            ForecastItem forecastItem = new ForecastItem();
            JSONObject jsonForecast = jsonForecastArr.getJSONObject(j);
            forecastItem.forecastCode = jsonForecast.getInt("code");
            forecastItem.forecastDate = jsonForecast.getString("date");
            forecastItem.forecastDay = jsonForecast.getString("day");
            forecastItem.forecastHighTemp = jsonForecast.getInt("high");
            forecastItem.forecastLowTemp = jsonForecast.getInt("low");
            weatherItem.forecastItemArrayList.add(forecastItem);
        }
        return weatherItem;
    }
}
