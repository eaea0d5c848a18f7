/*
 * Holds one place's parsed weather as getFromJson fills it: units, location, wind, atmosphere, sun
 * times, coordinates, the current condition and forecasts.
 */
package org.lornemex.weather.object;

import java.util.ArrayList;

public class WeatherItem {
    public String channelLink;
    public String unitDistance;
    public String unitPressure;
    public String unitSpeed;
    public String unitTemperature;
    /**
     * onPostExecute matches these three against the current city, region and country to pick the
     * selected item.
     */
    public String locationCity;
    public String locationRegion;
    public String locationCountry;
    public double windChill;
    public double windDirection;
    public double windSpeed;
    public double atmosphereHumidity;
    public double atmospherePressure;
    public double atmosphereRising;
    public double atmosphereVisibility;
    public String astronomySunrise;
    public String astronomySunSet;
    public double itemLat;
    public double itemLng;
    public String itemTitle;
    public String pubDate;
    public int conditionCode;
    public String conditionDate;
    public double conditionTemp;
    public String conditionText;
    /**
     * Starts empty so getFromJson can append forecasts directly.
     */
    public ArrayList<ForecastItem> forecastItemArrayList = new ArrayList<>();
}
