/*
 * Holds one forecast day; getFromJson fills it from a forecast entry.
 */
package org.lornemex.weather.object;

public class ForecastItem {
    public String forecastDay;
    public int forecastCode;
    public String forecastDate;
    public double forecastHighTemp;
    public double forecastLowTemp;
}
