package org.lornemex.weather.function;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.lornemex.weather.Global.Globalvar;

/**
 * Every constructor applies Globalvar.typeface0, so it must be loaded before these views are
 * inflated. A null value leaves the default typeface.
 */
public class TextViewWithFont extends TextView {

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Globalvar.typeface0);
    }

    public TextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Globalvar.typeface0);
    }

    public TextViewWithFont(Context context) {
        super(context);
        setTypeface(Globalvar.typeface0);
    }
}
