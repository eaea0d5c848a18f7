/*
 * Subclasses FileProvider unchanged, giving the app its own provider class.
 */
package org.lornemex.weather.function;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
