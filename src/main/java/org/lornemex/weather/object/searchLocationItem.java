package org.lornemex.weather.object;

/**
 * Plain holder; every field stays null until assigned, woeid included.
 */
public class searchLocationItem {
    public String city;
    public String region;
    public String country;
    public String woeid;
}
