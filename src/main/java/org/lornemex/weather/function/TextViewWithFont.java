package org.lornemex.weather.function;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.lornemex.weather.Global.Globalvar;

/**
 * Every constructor applies Globalvar.typefaceRegular, so it must be loaded before these views are
 * inflated. A null value leaves the default typeface.
 */
public class TextViewWithFont extends TextView {

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Globalvar.typefaceRegular);
    }

    public TextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Globalvar.typefaceRegular);
    }

    public TextViewWithFont(Context context) {
        super(context);
        setTypeface(Globalvar.typefaceRegular);
    }
}
