/*
 * Holds a saved place: its position, names, coordinates, woeid and two int notification settings.
 */
package org.lornemex.weather.object;

public class LocationItem {
    public int position;
    public String city;
    public String region;
    public String country;
    public double lat;
    public double lng;
    public String woeid;
    public int notify_morning;
    public int notify_evening;
}
