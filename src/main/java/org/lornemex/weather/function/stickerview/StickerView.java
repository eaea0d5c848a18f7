/*
 * Builds a sticker frame in code: a white border and the subclass's main view, both inset by half
 * a control's size, with controls laid over the four corners. Subclasses supply the main view and
 * attach mTouchListener: to the frame for dragging, and to iv_scale for a combined resize and
 * turn. These gestures change the frame's position, square size and rotation, and onScaling lets
 * subclasses react. The frame starts as a 160 dp square with its border and controls hidden.
 */
package org.lornemex.weather.function.stickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.lornemex.weather.Global.GlobalFunction;
import org.lornemex.weather.R;

/**
 * The frame around a sticker: the main view from getMainView, a border and the controls at its
 * corners. mTouchListener drags the sticker when set on it, and resizes and turns it when set on
 * iv_scale. iv_flip mirrors an image sticker; text stickers use iv_edit instead.
 */
public abstract class StickerView extends FrameLayout {

    private static final int CONTROL_DP = 28;
    protected ImageView iv_scale;
    protected ImageView iv_delete;
    protected ImageView iv_hide;
    protected ImageView iv_edit;
    private ImageView iv_flip;
    private View iv_border;
    private boolean isSticker = true;

    private float lastX, lastY;
    private double startDistance, startAngle;
    private int startSize;
    private float startRotation;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public StickerView(Context context, int position, boolean isSticker) {
        super(context);
        this.isSticker = isSticker;
        init(context);
    }

    public abstract View getMainView();

    private void init(Context context) {
        int control = (int) GlobalFunction.convertDpToPixel(CONTROL_DP, context);
        // The inset is half a control, so the content's corners land at the controls' centres; at
        // a density of 2, 28 dp gives 56 px controls and a 28 px inset.
        int margin = control / 2;

        iv_border = new View(context);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.TRANSPARENT);
        // The border is a twelfth of a control wide and at least 1 px: 4 px for a 56 px control.
        border.setStroke(Math.max(1, control / 12), Color.WHITE);
        iv_border.setBackground(border);
        iv_delete = control(context, R.drawable.control_delete, "Delete");
        iv_hide = control(context, R.drawable.control_hide, "Hide");
        iv_scale = control(context, R.drawable.control_scale, "Scale");
        iv_edit = control(context, R.drawable.control_edit, "Edit");
        iv_flip = control(context, R.drawable.control_flip, "Flip");
        iv_flip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Negating the horizontal scale mirrors the main view, and a second tap restores
                // it: 1 becomes -1, then 1 again.
                getMainView().setScaleX(-getMainView().getScaleX());
            }
        });

        LayoutParams mainParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainParams.setMargins(margin, margin, margin, margin);
        // Children draw in the order added, so the main view covers the inside of the border. The
        // controls, added last, draw on top and get the first touch at the corners.
        addView(iv_border, mainParams);
        addView(getMainView(), mainParams);
        addView(iv_delete, new LayoutParams(control, control, Gravity.TOP | Gravity.LEFT));
        addView(iv_hide, new LayoutParams(control, control, Gravity.TOP | Gravity.RIGHT));
        addView(iv_scale, new LayoutParams(control, control, Gravity.BOTTOM | Gravity.RIGHT));
        // Edit and flip share the bottom-left corner; setControlItemsHidden shows at most one of
        // them.
        addView(iv_edit, new LayoutParams(control, control, Gravity.BOTTOM | Gravity.LEFT));
        addView(iv_flip, new LayoutParams(control, control, Gravity.BOTTOM | Gravity.LEFT));

        int size = (int) GlobalFunction.convertDpToPixel(160, context);
        // These params replace any the frame had. mTouchListener later changes their width and
        // height together, so the frame stays square.
        setLayoutParams(new ViewGroup.LayoutParams(size, size));
        // The frame starts hidden; the isSticker flag decides whether flip (sticker) or edit
        // (text) is the control that can show. The XML constructors keep the default, sticker.
        setControlItemsHidden(true, !isSticker);
    }

    private ImageView control(Context context, int drawable, String description) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(drawable);
        imageView.setContentDescription(description);
        return imageView;
    }

    public ImageView getImageViewFlip() {
        return iv_flip;
    }

    /**
     * Shows or hides the border and the controls that this kind of sticker has: edit for text,
     * flip for images.
     */
    public void setControlItemsHidden(boolean isHide, boolean isText) {
        // INVISIBLE keeps the frame's layout; the control this kind lacks is GONE either way.
        int visibility = isHide ? View.INVISIBLE : View.VISIBLE;
        iv_border.setVisibility(visibility);
        iv_delete.setVisibility(visibility);
        iv_hide.setVisibility(visibility);
        iv_scale.setVisibility(visibility);
        iv_edit.setVisibility(isText ? visibility : View.GONE);
        iv_flip.setVisibility(isText ? View.GONE : visibility);
    }

    /**
     * Called after each resize step with whether the frame grew; it does nothing here.
     */
    protected void onScaling(boolean scaleUp) {
    }

    protected OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The centre is in the parent's coordinates and is recomputed from the frame's current
            // position and size on each event.
            float centerX = getX() + getWidth() / 2f;
            float centerY = getY() + getHeight() / 2f;
            // Raw positions stay put while the sticker itself moves and turns.
            float x = event.getRawX();
            float y = event.getRawY();
            if (view == iv_scale) {
                View parent = (View) getParent();
                int[] origin = new int[2];
                parent.getLocationOnScreen(origin);
                // Raw screen coordinates minus the parent's screen origin put the finger in the
                // same coordinates as the centre; dx and dy form the vector from the centre to the
                // finger.
                double dx = x - origin[0] - centerX;
                double dy = y - origin[1] - centerY;
                double distance = Math.hypot(dx, dy);
                double angle = Math.toDegrees(Math.atan2(dy, dx));
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The start distance is clamped to 1, so the ratio on move never divides
                        // by zero.
                        startDistance = Math.max(1, distance);
                        startAngle = angle;
                        startSize = getLayoutParams().width;
                        startRotation = getRotation();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The size scales with the finger's distance from the centre, but never
                        // below getMinimumSize. Example: starting at 320 px with the finger 200 px
                        // away, moving to 250 px gives 400 px.
                        int size = (int) Math.max(getMinimumSize(), startSize * distance / startDistance);
                        boolean scaleUp = size > getLayoutParams().width;
                        getLayoutParams().width = size;
                        getLayoutParams().height = size;
                        // Keeps the centre where it was while the size changes.
                        setX(centerX - size / 2f);
                        setY(centerY - size / 2f);
                        // The rotation follows the change in the finger's angle around the centre:
                        // moving from 45 to 90 degrees turns the frame 45 degrees past its angle
                        // at touch-down.
                        setRotation((float) (startRotation + angle - startAngle));
                        requestLayout();
                        onScaling(scaleUp);
                        break;
                }
            } else {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = x;
                        lastY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The frame moves by the finger's travel since the last event, and that
                        // position becomes the new reference.
                        setX(getX() + x - lastX);
                        setY(getY() + y - lastY);
                        lastX = x;
                        lastY = y;
                        break;
                }
            }
            // Consuming every event, including the down, keeps the move events coming to this
            // listener.
            return true;
        }
    };

    private int getMinimumSize() {
        // Three times the scale control's width: 168 px for 56 px controls.
        return iv_scale.getLayoutParams().width * 3;
    }
}
