/*
 * Process-wide static store shared by the app's classes: display settings, notification times, the
 * database adapter, lists loaded from it, fonts, colours and view references. Fields with no
 * initialiser stay null or zero until a setter here or GlobalFunction.getInside fills them, so any
 * code that reads them depends on that having run first. Access is not synchronised.
 */
package org.lornemex.weather.Global;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Display;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.lornemex.weather.R;
import org.lornemex.weather.database.DataAdapter;
import org.lornemex.weather.function.CustomViewPager;
import org.lornemex.weather.function.stickerview.StickerImageView;
import org.lornemex.weather.function.stickerview.StickerTextView;
import org.lornemex.weather.object.CodeItem;
import org.lornemex.weather.object.LocationItem;
import org.lornemex.weather.object.WeatherItem;

public  class Globalvar {
    //define typeface for using
    public static Typeface typefaceRegular;    //regular miso
    public static Typeface typefaceBold;    //bold miso
    public static Typeface typefaceLight;    //light miso

    /**
     * Both colour setters read resources, so they need a Context and must run before onColor or
     * offColor is used; until then both are 0.
     */
    public static void setOnColor(Context mContext){
        onColor = mContext.getResources().getColor(R.color.colorPrimary);
    }
    public static void setOffColor(Context mContext){
        offColor = mContext.getResources().getColor(R.color.colorOffButton);
    }
    /**
     * Each font setter loads a file from the app's assets, and each typeface field stays null
     * until its setter runs.
     */
    public static void setTypefaceRegular(Context mContext){
        typefaceRegular = Typeface.createFromAsset(mContext.getAssets(), "fonts/miso.ttf");
    }
    public static void setTypefaceBold(Context mContext){
        typefaceBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/miso-bold.ttf");
    }
    public static void setTypefaceLight(Context mContext){
        typefaceLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/miso-light.ttf");
    }

    /**
     * Gates every Log.v call in GlobalFunction.
     */
    public static boolean DEBUG = false;
    public static String appVersion="1.4";

    //setting
    public static int unit_temp=1;    //1=F, otherwise C
    public static int unit_wind=1;
    /**
     * 1 makes setNotificationPending schedule the alarm; any other value, including the default 0,
     * cancels it.
     */
    public static int daily_notification;
    /**
     * Only the hour and minute are read: the morning time is scheduled as AM and the evening time
     * as PM, with each hour taken modulo 12.
     */
    public static Date notify_morning;
    public static Date notify_evening;
    public static int current_morning=0;
    public static int current_evening=0;
    public static int version=0;
    /**
     * Address of the weather query service; the query text is appended URL-encoded.
     */
    public static String queryUrl="https://query.yahooapis.com/v1/public/yql?format=json&q=";

    //system
    public static DataAdapter mDbHelper; //define database adapter

    /**
     * The location and condition lists are null until getInside fills them.
     */
    public static ArrayList<LocationItem> locationItemArrayList;    //keep location in database
    public static ArrayList<CodeItem> codeItemArrayList;            //keep condition in database
    public static ArrayList<LocationItem> notifyLocationItemArrayList;   //keep notification location in database
    public static ArrayList<WeatherItem> notifyWeatherItemArrayList;     //keep notification weather info
    public static ArrayList<WeatherItem> weatherItemArrayList;      //keep weather info
    public static Context mContext;
    public static Display display;
    public static String currentCountry;   //current country
    public static String currentRegion;    //current region
    public static String currentCity;      //current city
    public static double currentLat=0.0;   //current latitude
    public static double currentLng=0.0;   //current longtitude
    public static int onColor;             //from colors.xml
    public static int offColor;            //from colors.xml
    public static CustomViewPager viewPager;
    public static int currentItem=0;
    public static HashMap<Integer, StickerImageView> stickerImageViewMap = new HashMap<>();
    public static ArrayList<Integer> stickerImageViewMapId = new ArrayList<>();
    public static HashMap<Integer, StickerTextView> stickerTextViewMap = new HashMap<>();
    public static ArrayList<Integer> stickerTextViewMapId = new ArrayList<>();
    public static int countTimes =0;
    public static Calendar current;

}
