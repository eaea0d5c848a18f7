/*
 * Builds a query string, URL-encodes it onto the base query URL, downloads the reply as text on a
 * background thread, and hands that text to the next parsing task. The constructor used sets the
 * mode: a place search by text, a forecast refresh for a fragment, or a broadcast forecast for
 * notification places. In the two forecast modes the query combines the device position from
 * Globalvar, when one is set, with a stored list of place ids. onPostExecute picks JsonToLocation
 * for searches and JsonToValue otherwise, passing on the flags the constructor stored.
 */
package org.lornemex.weather.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.lornemex.weather.Global.GlobalFunction;
import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.fragment.WeatherFragment;
import org.lornemex.weather.http.HttpClientBuilder;
import org.lornemex.weather.object.LocationItem;

public class GetJSONFromServer extends AsyncTask<String, Void, String>{
    private final String TAG = "GetJSONFromServer";
    /**
     * Base address; doInBackground appends the encoded query to it, so one instance builds exactly
     * one request URL.
     */
    String str_url = Globalvar.queryUrl;
    private Context mContext;
    boolean isUpdated = false;
    boolean isSearch = false, isBroadcast = false;
    String location;
    boolean isMorning;

    WeatherFragment weatherFragment;

    /**
     * Search mode: only this constructor sets isSearch, so location is read only on the search
     * path.
     */
    public GetJSONFromServer(Context mContext, String location){
        this.mContext = mContext;
        this.location = location;
        isSearch = true;
    }
    /**
     * Foreground refresh mode; isUpdated and the fragment are not used here and are only passed on
     * to JsonToValue.
     */
    public GetJSONFromServer(Context mContext, boolean isUpdated, WeatherFragment weatherFragment){
        this.mContext = mContext;
        this.isUpdated = isUpdated;
        this.weatherFragment = weatherFragment;
    }
    /**
     * Broadcast mode: the query uses the notification place list instead of the saved list, and
     * isMorning is passed on to JsonToValue.
     */
    public GetJSONFromServer(Context mContext, boolean isBroadcast, boolean isMorning){
        this.mContext = mContext;
        this.isBroadcast = isBroadcast;
        this.isMorning = isMorning;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        String data ="";
        try {
            // The search text is quoted into the query as given, so for location Paris the query
            // is select * from geo.places where text='Paris'.
            if(isSearch) {
                String url = "select * from geo.places where text='";
                url = url + location + "'";
                str_url = str_url + URLEncoder.encode(url, "UTF-8");
                data = getJSONFromUrl(str_url);
            }else {
                String url = "select * from weather.forecast where ";
                // Both coordinates must be non-zero for the position clause; lat 51.5 and lng
                // -0.12 give a sub-select on text="(51.5,-0.12)" followed by OR.
                if (Globalvar.currentLng != 0 && Globalvar.currentLat != 0) {
                    url = url + "woeid in (SELECT woeid FROM geo.places WHERE text=\"(" + Globalvar.currentLat + "," + Globalvar.currentLng + ")\") OR ";
                    if(Globalvar.DEBUG) Log.v("Globalvar.currentLng", "not null");
                }
                if(!isBroadcast){
                    // When the saved list has not been built yet, getInside is called before the
                    // loop reads it.
                    if(Globalvar.locationItemArrayList == null)
                        GlobalFunction.getInside(mContext);
                    // Joins the ids with OR and leaves it off after the last one, so ids 1 and 2
                    // give woeid = "(1)" OR woeid = "(2)".
                    for (int i = 0; i < Globalvar.locationItemArrayList.size(); i++) {
                        LocationItem locationItem = Globalvar.locationItemArrayList.get(i);
                        if (Globalvar.locationItemArrayList.size() - 1 == i)
                            url = url + "woeid = \"(" + locationItem.woeid + ")\"";
                        else
                            url = url + "woeid = \"(" + locationItem.woeid + ")\" OR ";
                    }
                }else{
                    for (int i = 0; i < Globalvar.notifyLocationItemArrayList.size(); i++) {
                        LocationItem locationItem = Globalvar.notifyLocationItemArrayList.get(i);
                        if (Globalvar.notifyLocationItemArrayList.size() - 1 == i)
                            url = url + "woeid = \"(" + locationItem.woeid + ")\"";
                        else
                            url = url + "woeid = \"(" + locationItem.woeid + ")\" OR ";
                    }
                }
                // With no place listed after the position's clause, its trailing " OR " is dropped.
                if (url.endsWith(" OR "))
                    url = url.substring(0, url.length() - " OR ".length());
                str_url = str_url + URLEncoder.encode(url, "UTF-8");
                data = getJSONFromUrl(str_url);
            }
        } catch (UnsupportedEncodingException e) {
            // On this failure the exception message, not a server reply, is returned and handed to
            // the parser in onPostExecute.
            e.printStackTrace();
            if(Globalvar.DEBUG) Log.v(TAG, " UnsupportedEncodingException");
            data = e.getMessage();
        }
        return data;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The result is passed on even when it is null (no connection) or empty (request or read
        // failed).
        if(!isBroadcast) {
            if (isSearch) {
                JsonToLocation jsonToLocation = new JsonToLocation(mContext);
                jsonToLocation.execute(result);
            } else {
                if (Globalvar.DEBUG) Log.v("Flow", "JsonToValue");
                JsonToValue jsonToValue = new JsonToValue(mContext, isUpdated, weatherFragment);
                jsonToValue.execute(result);
            }
        }else{
            JsonToValue jsonToValue = new JsonToValue(mContext, isBroadcast, isMorning);
            jsonToValue.execute(result);
            if (Globalvar.DEBUG) Log.v("MyBroadcastReceiver", "GetJSONFromServer");
        }
    }

    /**
     * Returns null when there is no active connection; otherwise the response body, or the empty
     * string when the request or the read fails.
     */
    public String getJSONFromUrl(String url) {

        InputStream is = null;
        String json = "";

         if(new DetectConnection().checkInternetConnection(mContext)) {

             if (Globalvar.DEBUG) Log.d(TAG, "GetJSONFromServer getJSONFromUrl parameters");

             try {
                 if (Globalvar.DEBUG) Log.i(TAG, " Avery making POST request 1 " + "url: " + url);
                 DefaultHttpClient httpClient;
                 // A new client is built on every call.
                 httpClient = new HttpClientBuilder().build();
                 if (Globalvar.DEBUG) Log.i(TAG, " Avery making POST request pinCertificates 1");
                 HttpGet httpGet = new HttpGet(url);
                 if (Globalvar.DEBUG) Log.i(TAG, " Avery making POST request pinCertificates 4");

                 HttpResponse httpResponse = httpClient.execute(httpGet);
                 HttpEntity httpEntity = httpResponse.getEntity();
                 if (Globalvar.DEBUG) Log.i(TAG, " Avery making POST request 4");

                 is = httpEntity.getContent();
             } catch (UnknownHostException e) {
                 e.printStackTrace();
                 if (Globalvar.DEBUG) Log.i(TAG, " UnknownHostException");
             } catch (UnsupportedEncodingException e) {
                 e.printStackTrace();
                 if (Globalvar.DEBUG) Log.i(TAG, " UnsupportedEncodingException");
             } catch (ClientProtocolException e) {
                 e.printStackTrace();
                 if (Globalvar.DEBUG) Log.i(TAG, " ClientProtocolException");
             } catch (IOException e) {
                 e.printStackTrace();
                 if (Globalvar.DEBUG) Log.i(TAG, " IOException");
             } catch (Exception e) {
                 if (Globalvar.DEBUG) Log.i(TAG, " Exception");
                 if (Globalvar.DEBUG) Log.i(TAG, " Exception : " + e.getMessage());


             }
             // If no stream was obtained above, building the reader throws, the error is logged,
             // and json stays empty.
             try {
                 BufferedReader reader = new BufferedReader(
                         new InputStreamReader(is, "UTF-8"), 8);
                 StringBuilder sb = new StringBuilder();
                 String line = null;
                 // Each line is re-joined with a newline, so the text always ends in one; the
                 // reader's buffer is only 8 chars.
                 while ((line = reader.readLine()) != null) {
                     sb.append(line + "\n");
                 }
                 is.close();
                 json = sb.toString();
             } catch (Exception e) {
                 Log.e("Buffer Error", "Error converting result " + e.toString());
             } finally {
                 // A read that fails part way still closes the response stream.
                 try {
                     if (is != null) is.close();
                 } catch (IOException e) {
                 }
             }
         }else{
             if (Globalvar.DEBUG) Log.d(TAG, "No Network Connection, Exit now");
             json = null;
         }

        return json;

    }

    /**
     * Inner class created per call; it uses the context only to reach the connectivity service.
     */
    public class DetectConnection {
        public boolean checkInternetConnection(Context context) {

            ConnectivityManager con_manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // A network counts as connected only when an active one exists and it reports both
            // available and connected.
            return (con_manager.getActiveNetworkInfo() != null
                    && con_manager.getActiveNetworkInfo().isAvailable()
                    && con_manager.getActiveNetworkInfo().isConnected() );
        }
    }
}
