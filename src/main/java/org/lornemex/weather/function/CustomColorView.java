package org.lornemex.weather.function;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a white disc with a coloured disc over it. Both are centred at (width/2, width/2) with
 * radii width/2 and 0.8 × width/2, so a width of 100 gives radii 50 and 40 around (50, 50). The
 * height is not used.
 */
public class CustomColorView extends View {
    Context mContext;
    int color;

    public CustomColorView(Context context, int endColor) {
        super(context);

        mContext = context;
        color = endColor;
    }

    /**
     * Views built from XML keep color 0, which is fully transparent, so only the white disc shows.
     */
    public CustomColorView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CustomColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();

        Paint paint;

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);

        canvas.drawCircle(width / 2, width / 2, width / 2, paint);


        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(color);

        canvas.drawCircle(width / 2, width / 2, (float) (0.8 * width / 2), paint);
    }

}
