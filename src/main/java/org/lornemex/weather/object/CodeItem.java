/*
 * Plain holder pairing an int code with two image names and an int.
 */
package org.lornemex.weather.object;

public class CodeItem {
    public int code;
    public String weather_image;
    public String character_image;
    public int character_sets;
}
