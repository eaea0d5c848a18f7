/*
 * Static helpers for notifications, unit display and startup, all reading shared settings from
 * Globalvar fields. At startup getInside loads settings, locations, condition codes and
 * notification data through the DataAdapter into Globalvar, then calls setNotificationPending,
 * then starts a location lookup. setNotificationPending either schedules one alarm that carries an
 * isMorning flag to MyBroadcastReceiver, or cancels it. addNotification shows the first forecast's
 * high and low, converting with setFtoC when Celsius is chosen. The other converters and
 * degreeToDirection turn mph and degrees into display values.
 */
package org.lornemex.weather.Global;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import org.lornemex.weather.R;
import org.lornemex.weather.activity.SplashActivity;
import org.lornemex.weather.boardcast.MyBroadcastReceiver;
import org.lornemex.weather.database.DataAdapter;
import org.lornemex.weather.model.GetLocation;
import org.lornemex.weather.object.WeatherItem;

public class GlobalFunction {
    /**
     * Picks the earliest of three slots that is still ahead of now: today's morning time, today's
     * evening time, then tomorrow's morning time. Example with morning 7:30 and evening 18:00: at
     * 10:00 the morning slot is past, so 6:00 PM today is used with isMorning false. At 20:00 both
     * are past, so 7:30 AM tomorrow is used with isMorning true. Each call uses the same receiver,
     * the same request code and FLAG_UPDATE_CURRENT, so it replaces the pending alarm rather than
     * adding a second one.
     */
    public static void setNotificationPending(Context mContext) {
        if(Globalvar.daily_notification==1) {
            Calendar currentTime = Calendar.getInstance();
            currentTime.setTimeInMillis(System.currentTimeMillis());
            Calendar setTime = Calendar.getInstance();
            setTime.setTimeInMillis(System.currentTimeMillis());
            // HOUR is the 12-hour field (0-11), so a stored 12 is set as 0 and AM_PM below decides
            // the half of the day. Only the hour and minute of the stored Date are used.
            setTime.set(Calendar.HOUR, Globalvar.notify_morning.getHours() % 12);
            setTime.set(Calendar.MINUTE, Globalvar.notify_morning.getMinutes());
            setTime.set(Calendar.SECOND, 0);
            setTime.set(Calendar.AM_PM, Calendar.AM);
            boolean isMorning=true;

            if (setTime.getTimeInMillis() - currentTime.getTimeInMillis() < 0) {
                setTime.set(Calendar.HOUR, Globalvar.notify_evening.getHours() % 12);
                setTime.set(Calendar.MINUTE, Globalvar.notify_evening.getMinutes());
                setTime.set(Calendar.AM_PM, Calendar.PM);
                isMorning=false;
            }
            if (setTime.getTimeInMillis() - currentTime.getTimeInMillis() < 0) {
                // Calendar.add rolls the month and year as needed, so the 31st moves on to the
                // 1st.
                setTime.add(Calendar.DATE, 1);
                setTime.set(Calendar.HOUR, Globalvar.notify_morning.getHours() % 12);
                setTime.set(Calendar.MINUTE, Globalvar.notify_morning.getMinutes());
                setTime.set(Calendar.AM_PM, Calendar.AM);
                isMorning=true;
            }

            Intent alarmIntent = new Intent(mContext, MyBroadcastReceiver.class);
            alarmIntent.putExtra("isMorning", isMorning);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext.getApplicationContext(), 999, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                // From KitKat on, plain set may be deferred and batched by the system, so setExact
                // is used to fire at the chosen minute.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP,setTime.getTimeInMillis(),pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, setTime.getTimeInMillis(), pendingIntent);
            }
            if(Globalvar.DEBUG)Log.v("MyBroadcastReceiver",setTime.getTime().toString());
            if(Globalvar.DEBUG)Log.v("MyBroadcastReceiver","setNotificationPending");

        } else {
            try {

                // PendingIntent matching ignores extras, so this intent without isMorning still
                // matches the alarm set above through the same receiver class and request code
                // 999.
                Intent intent = new Intent(mContext, MyBroadcastReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext.getApplicationContext(), 999, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
            }catch (Exception e){
                if(Globalvar.DEBUG)Log.v("AllError", e.getMessage());
            }
        }
    }

    /**
     * Requires forecastItemArrayList to hold at least one entry, since only index 0 supplies the
     * high and low. Posting with an existing notifyiD replaces that notification.
     */
    public static void addNotification(Context mContext, int notifyiD, WeatherItem weatherItem){
        if(Globalvar.DEBUG)Log.v("MyBroadcastReceiver","addNotification");
        if(Globalvar.DEBUG)Log.v("MyBroadcastReceiver",weatherItem.locationCity);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);

        String content="";
        // Temperatures are held in Fahrenheit: with unit_temp 1 they are shown as is, and any
        // other value converts each one through setFtoC, e.g. a high of 70 becomes 21.1°C.
        if(Globalvar.unit_temp==1){
            content=weatherItem.locationCity+" - High: "+weatherItem.forecastItemArrayList.get(0).forecastHighTemp+"°F Low: "+weatherItem.forecastItemArrayList.get(0).forecastLowTemp+"°F";
        } else {
            content=weatherItem.locationCity+" - High: "+setFtoC(weatherItem.forecastItemArrayList.get(0).forecastHighTemp)+"°C Low: "+setFtoC(weatherItem.forecastItemArrayList.get(0).forecastLowTemp)+"°C";
        }
        mBuilder.setContentTitle(mContext.getResources().getString(R.string.app_name));
        mBuilder.setContentText(content);
        mBuilder.setAutoCancel(true);
        mBuilder.setOngoing(false);

        // This first build only collects the vibrate, sound and lights flags, which setDefaults
        // copies back so that the notification posted below carries them.
        Notification note = mBuilder.build();
        note.defaults |= Notification.DEFAULT_VIBRATE;
        note.defaults |= Notification.DEFAULT_SOUND;
        note.defaults |= Notification.DEFAULT_LIGHTS;
        mBuilder.setDefaults(note.defaults);

        Intent resultIntent = new Intent(mContext, SplashActivity.class);
        // The stack also holds SplashActivity's declared parent activities, so Back after tapping
        // the notification walks through those parents.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(998, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notifyiD, mBuilder.build());
    }

    /**
     * Rounds to one decimal by formatting and reparsing, and DecimalFormat rounds half-even.
     * Example: 33°F gives 0.555..., which is formatted as ".6" because the pattern has no required
     * integer digit, then parsed back to 0.6. Locale.ENGLISH fixes '.' as the separator, so
     * parseDouble does not fail in locales that use a comma.
     */
    public static double setFtoC(double doubleF){
        double calcTemp=(doubleF-32)*5/9;
        DecimalFormat df = new DecimalFormat(".#", new DecimalFormatSymbols(Locale.ENGLISH));
        return Double.parseDouble(df.format(calcTemp));
    }

    public static double mphTokmh(double mph){
        // 1 km/h = 0.621371 mph
        double kmh=mph / 0.621371;
        DecimalFormat df = new DecimalFormat(".#", new DecimalFormatSymbols(Locale.ENGLISH));
        return Double.parseDouble(df.format(kmh));
    }

    public static double mphToms(double mph){
        // 1 m/s = 2.236936 mph
        double ms=mph / 2.236936;
        DecimalFormat df = new DecimalFormat(".#", new DecimalFormatSymbols(Locale.ENGLISH));
        return Double.parseDouble(df.format(ms));
    }

    public static double mphToknots(double mph){
        // 1 knot = 1.150779 mph
        double knots=mph / 1.150779;
        DecimalFormat df = new DecimalFormat(".#", new DecimalFormatSymbols(Locale.ENGLISH));
        return Double.parseDouble(df.format(knots));
    }

    /**
     * Splits the compass into 16 sectors of 22.5 degrees, each centred on its point, with an
     * exclusive lower and an inclusive upper bound; N wraps across zero. Example: 200 falls in
     * (191.25, 213.75] and gives SSW. Input is not normalised, so any value above 348.75 (e.g.
     * 370) or at most 11.25 (e.g. -90) gives N.
     */
    public static String degreeToDirection(double windDirection) {
        String direction;
        if (windDirection > 348.75 || windDirection <= 11.25) {
            //N
            direction = "N";
        } else if (windDirection > 11.25 && windDirection <= 33.75) {
            //NNE
            direction = "NNE";
        } else if (windDirection > 33.75 && windDirection <= 56.25) {
            //NE
            direction = "NE";
        } else if (windDirection > 56.25 && windDirection <= 78.75) {
            //ENE
            direction = "ENE";
        } else if (windDirection > 78.75 && windDirection <= 101.25) {
            //E
            direction = "E";
        } else if (windDirection > 101.25 && windDirection <= 123.75) {
            //ESE
            direction = "ESE";
        } else if (windDirection > 123.75 && windDirection <= 146.25) {
            //SE
            direction = "SE";
        } else if (windDirection > 146.25 && windDirection <= 168.75) {
            //SSE
            direction = "SSE";
        } else if (windDirection > 168.75 && windDirection <= 191.25) {
            //S
            direction = "S";
        } else if (windDirection > 191.25 && windDirection <= 213.75) {
            //SSW
            direction = "SSW";
        } else if (windDirection > 213.75 && windDirection <= 236.25) {
            //SW
            direction = "SW";
        } else if (windDirection > 236.25 && windDirection <= 258.75) {
            //WSW
            direction = "WSW";
        } else if (windDirection > 258.75 && windDirection <= 281.25) {
            //W
            direction = "W";
        } else if (windDirection > 281.25 && windDirection <= 303.75) {
            //WNW
            direction = "WNW";
        } else if (windDirection > 303.75 && windDirection <= 326.25) {
            //NW
            direction = "NW";
        } else if (windDirection > 326.25 && windDirection <= 348.75) {
            //NNW
            direction = "NNW";
        } else {

            // Only NaN reaches this branch, since every other value falls in one of the ranges
            // above.
            direction = "N";
        }
        return direction;
    }

    /**
     * Reads an int field by name through reflection. For a static field the object passed to
     * getInt is ignored. A missing field, a non-int field or any other reflection error becomes an
     * unchecked RuntimeException naming both the name and the class.
     */
    public static int getId(String resourceName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resourceName);
            return idField.getInt(idField);
        } catch (Exception e) {
            throw new RuntimeException("No resource ID found for: "
                    + resourceName + " / " + c, e);
        }
    }

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // DENSITY_DEFAULT, 160 dpi, is the baseline density. Example: 10 dp on a 480 dpi screen
        // gives 30 px.
        float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * Each query runs in its own open/close cycle, and every call replaces Globalvar.mDbHelper.
     * setNotificationPending runs only after all four reads, so it sees whatever they stored in
     * Globalvar. The location lookup starts last.
     */
    public static void getInside(Context mContext){
        Globalvar.mDbHelper = new DataAdapter(mContext);
        Globalvar.mDbHelper.createDatabase();
        Globalvar.mDbHelper.open("read");
        Globalvar.mDbHelper.getsetting();
        Globalvar.mDbHelper.close();
        Globalvar.mDbHelper.open("read");
        Globalvar.locationItemArrayList = Globalvar.mDbHelper.getLocationItemArray(false, false);
        Globalvar.mDbHelper.close();
        Globalvar.mDbHelper.open("read");
        Globalvar.codeItemArrayList=Globalvar.mDbHelper.getCodeItemArray();
        Globalvar.mDbHelper.close();
        Globalvar.mDbHelper.open("read");
        Globalvar.mDbHelper.getCurrentNotif();
        Globalvar.mDbHelper.close();

        setNotificationPending(mContext);

        if(Globalvar.DEBUG)Log.v("Flow","getLocation");
        GetLocation getLocation = new GetLocation(mContext, false, null);
        getLocation.execute();
    }

}
