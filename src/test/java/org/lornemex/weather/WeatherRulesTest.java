/*
 * Checks the app's rules that need no screen: unit conversions, mapping degrees to compass points,
 * and reading a weather channel JSON object into a WeatherItem. channel() builds a new, complete
 * channel on each call, so a test can alter its copy freely. The last test points the query
 * address at a port with no listener and launches the splash screen, then checks the retry count
 * and the error toast.
 */
package org.lornemex.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lornemex.weather.Global.GlobalFunction;
import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.model.JsonToValue;
import org.lornemex.weather.object.WeatherItem;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class WeatherRulesTest {

    @Test
    public void unitsConvertFromFahrenheitAndMph() {
        // Also on a device that writes decimals with a comma.
        Locale device = Locale.getDefault();
        // Germany writes 21.1 as "21,1", so the conversions must give the same numbers whatever
        // the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            // A delta of 0 means each result is already rounded to one decimal: (70−32)×5/9 =
            // 21.11 gives 21.1, and 10 mph is 16.09 km/h, 4.47 m/s and 8.69 knots.
            assertEquals(21.1, GlobalFunction.setFtoC(70), 0);
            assertEquals(-17.8, GlobalFunction.setFtoC(0), 0);
            assertEquals(16.1, GlobalFunction.mphTokmh(10), 0);
            assertEquals(4.5, GlobalFunction.mphToms(10), 0);
            assertEquals(8.7, GlobalFunction.mphToknots(10), 0);
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void compassPointsHaveInclusiveUpperBoundsAndNorthWraps() {
        assertEquals("N", GlobalFunction.degreeToDirection(0));
        assertEquals("N", GlobalFunction.degreeToDirection(11.25));
        // Each of the sixteen points spans 22.5° and its upper bound is inclusive: 11.25 is still
        // N but 11.26 is NNE, and 200 falls in SSW's span of 191.25 to 213.75.
        assertEquals("NNE", GlobalFunction.degreeToDirection(11.26));
        assertEquals("E", GlobalFunction.degreeToDirection(90));
        assertEquals("SSW", GlobalFunction.degreeToDirection(200));
        assertEquals("NNW", GlobalFunction.degreeToDirection(348.75));
        // Past 348.75 the circle wraps back to N, and so do −10 and NaN.
        assertEquals("N", GlobalFunction.degreeToDirection(348.76));
        assertEquals("N", GlobalFunction.degreeToDirection(-10));
        assertEquals("N", GlobalFunction.degreeToDirection(Double.NaN));
    }

    /**
     * org.json's lenient parser accepts the unquoted keys and single quotes. Sunset 'bad' is not a
     * clock time, and the forecast high 71.7 has a fraction.
     */
    static JSONObject channel() throws JSONException {
        return new JSONObject("{link:'l',units:{distance:'mi',pressure:'mb',speed:'mph',temperature:'F'},"
                + "location:{city:'C',region:'R',country:'K'},wind:{chill:1,direction:2,speed:3},"
                + "atmosphere:{humidity:4,pressure:5,rising:0,visibility:6},astronomy:{sunrise:'7:5 am',sunset:'bad'},"
                + "item:{lat:1.5,long:2.5,title:'t',pubDate:'p',condition:{code:32,date:'d',temp:70,text:'Sunny'},"
                + "forecast:[{code:32,date:'d',day:'Mon',high:71.7,low:50}]}}");
    }

    @Test
    public void channelKeepsRawSunTimesWhenOneFailsToParse() throws Exception {
        WeatherItem item = JsonToValue.getFromJson(channel());
        // Because sunset fails to parse, neither time is reformatted: even the readable sunrise
        // keeps its raw text.
        assertEquals("7:5 am", item.astronomySunrise);
        assertEquals("bad", item.astronomySunSet);
        assertEquals(2.5, item.itemLng, 0);
        // The high of 71.7 comes out as 71.0, so the fraction is dropped, not rounded.
        assertEquals(71.0, item.forecastItemArrayList.get(0).forecastHighTemp, 0);
        JSONObject good = channel();
        good.getJSONObject("astronomy").put("sunset", "4:31 pm");
        // Once both times parse, "7:5 am" becomes a two-digit hour and minute with an upper-case
        // marker.
        assertEquals("07:05 AM", JsonToValue.getFromJson(good).astronomySunrise);
    }

    @Test(expected = JSONException.class)
    public void channelWithoutAMandatoryKeyFails() throws Exception {
        JSONObject broken = channel();
        // Without item.condition, getFromJson must throw rather than return a partly filled item.
        broken.getJSONObject("item").remove("condition");
        JsonToValue.getFromJson(broken);
    }

    @Test
    public void unreachableServiceIsRetriedThenReported() throws Exception {
        AppHost.newProcess();
        int closedPort;
        // Binding port 0 and closing the socket at once yields a local port with no listener, so
        // requests to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Globalvar.queryUrl = "http://127.0.0.1:" + closedPort + "/v1/public/yql?format=json&q=";
        Robolectric.buildActivity(org.lornemex.weather.activity.SplashActivity.class).setup();
        AppHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error, Please Check your network and permission for app", ShadowToast.getTextOfLatestToast());
        // Fifteen attempts are counted before the toast, and no weather list is ever created.
        assertEquals(15, Globalvar.countTimes);
        assertNull(Globalvar.weatherItemArrayList);
    }
}
