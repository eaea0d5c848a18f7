package org.lornemex.weather.function;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform NumberPicker under the project's name, so layouts can name it.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
