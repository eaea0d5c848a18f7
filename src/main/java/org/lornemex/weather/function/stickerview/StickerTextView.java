/*
 * A text sticker built on StickerView. It repeats the image sticker's select, hide and delete
 * behaviour against CameraFragment and the Globalvar text registries. It also lets the text,
 * colours, typeface, line count and transparency of its AutoResizeTextView be edited. Clicking
 * selects it as the fragment's current and last text sticker and shows the colour panels. The edit
 * button asks the fragment for text input. Deleting also closes the edit view or text editor when
 * they belong to this sticker.
 */
package org.lornemex.weather.function.stickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.fragment.CameraFragment;

public class StickerTextView extends StickerView implements View.OnClickListener {

    public boolean isHide = true;
    /**
     * Transparency in tenths; the default of 10 gives alpha 1.0, fully opaque.
     */
    public int currentAlpha = 10;
    int position;
    CameraFragment cameraFragment;
    private AutoResizeTextView tv_main;

    public StickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public StickerTextView(Context context, CameraFragment cameraFragment, int position, boolean isSticker) {
        super(context, position, isSticker);
        // init runs before cameraFragment is assigned. That works because the listeners it
        // registers read the field only when clicked.
        init(context);

        this.cameraFragment = cameraFragment;
        this.position = position;
    }

    public void init(Context mContext) {
        setViewNotMove();

        getRootView().setOnClickListener(this);
        super.setOnClickListener(this);

        iv_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands text entry to the fragment; the sticker does not edit its own text here.
                cameraFragment.setInputTextView();
            }
        });

        iv_hide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isHide) {
                    isHide = false;
                    setControlItemsHidden(isHide, true);
                    setViewMove();

                } else {
                    isHide = true;
                    setControlItemsHidden(isHide, true);
                    setViewNotMove();
                }
                // Besides toggling, the hide button closes the text editor and edit view and
                // clears both text sticker positions to -1.
                cameraFragment.hideTextEditor();
                cameraFragment.setHideOrShowEditView(false);
                cameraFragment.currentTextStickerPosition = -1;
                cameraFragment.lastTextStickerPosition = -1;

            }
        });

        iv_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing when the sticker is already detached.
                if (StickerTextView.this.getParent() != null) {
                    ViewGroup parent = (ViewGroup) StickerTextView.this.getParent();
                    parent.removeView(StickerTextView.this);

                    Globalvar.stickerTextViewMap.remove(Integer.valueOf(position));

                    // Removes only the first entry equal to position; remove with an int argument
                    // removes by index.
                    for (int i = 0; i < Globalvar.stickerTextViewMapId.size(); i++) {
                        if (Globalvar.stickerTextViewMapId.get(i).intValue() == position) {
                            Globalvar.stickerTextViewMapId.remove(i);
                            break;
                        }
                    }

                    // The edit view and text editor are closed only when they track this sticker,
                    // so another sticker's editing is left alone.
                    if (cameraFragment.lastTextStickerPosition == position) {
                        cameraFragment.setHideOrShowEditView(false);
                        cameraFragment.lastTextStickerPosition = -1;
                    }

                    if (cameraFragment.currentTextStickerPosition == position) {
                        cameraFragment.hideTextEditor();
                        cameraFragment.currentTextStickerPosition = -1;
                    }
                }
            }
        });
    }

    @Override
    public View getMainView() {
        // Created on the first call and reused afterwards.
        if (tv_main != null) {
            return tv_main;
        } else {
            tv_main = new AutoResizeTextView(getContext());
            tv_main.setTextSize(22);
            tv_main.setTextColor(Color.WHITE);
            tv_main.setGravity(Gravity.CENTER);
            // Each setTextSize call replaces the previous one, so the size kept is 400 sp.
            tv_main.setTextSize(400);

            // Create shadow to the text.
            tv_main.setShadowLayer(4, 0, 0, Color.BLACK);

            // Fills the sticker and centres the text within it.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            tv_main.setLayoutParams(params);

            // The flip button is hidden for text stickers whenever it exists.
            if (getImageViewFlip() != null)
                getImageViewFlip().setVisibility(View.GONE);
        }
        return tv_main;
    }

    /**
     * This method and the setters below need getMainView to have run. setText and getText check
     * for null instead.
     */
    public void setMaxLine(int size) {
        tv_main.setMaxLines(size);
    }

    public void setTextColor(int color) {
        tv_main.setTextColor(color);
    }

    public void setTextBackgroundColor(int color) {
        tv_main.setBackgroundColor(color);
    }

    public void setText(String text) {
        if (tv_main != null) {
            tv_main.setText(text);
        }
    }

    public String getText() {
        // Returns null, not an empty string, before the text view exists.
        return (tv_main != null) ? tv_main.getText().toString() : null;
    }

    /**
     * Divides by the display's scaledDensity; for example, 60 px at a scaledDensity of 3.0 gives
     * 20 sp.
     */
    public static float pixelsToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    /**
     * Runs the delete button's click handler, with the same parent check and registry cleanup.
     */
    public void clickDelete() {
        iv_delete.performClick();
    }

    public void setViewNotMove() {
        super.setOnTouchListener(null);
        iv_scale.setOnTouchListener(null);
    }

    public void setViewMove() {
        super.setOnTouchListener(mTouchListener);
        iv_scale.setOnTouchListener(mTouchListener);
    }

    public void setFontStyle(Typeface typeface) {
        tv_main.setTypeface(typeface);
    }

    /**
     * Stores the value and applies a tenth of it as alpha, so 7 gives 0.7.
     */
    public void setAlphaValue(int alphaValue) {
        currentAlpha = alphaValue;
        tv_main.setAlpha((float) alphaValue / 10);
    }

    @Override
    protected void onScaling(boolean scaleUp) {
        // Only defers to StickerView.
        super.onScaling(scaleUp);
    }

    /**
     * Forces the hidden, fixed state whatever the current one is.
     */
    public void hideControlItems() {
        isHide = true;
        setControlItemsHidden(isHide, true);
        setViewNotMove();
    }

    @Override
    public void onClick(View v) {
        // Hides the last text and image stickers and the edit view, then selects this sticker and
        // shows the colour grid and text colour panel before toggling.
        cameraFragment.setLastTextViewHide();
        cameraFragment.setLastImageViewHide();
        cameraFragment.setHideOrShowEditView(false);
        cameraFragment.currentTextStickerPosition = position;
        cameraFragment.lastTextStickerPosition = position;
        cameraFragment.colorGridRelative.setVisibility(View.VISIBLE);
        cameraFragment.textColorStickerEdit.setVisibility(View.VISIBLE);

        if (isHide) {
            isHide = false;

            setControlItemsHidden(isHide, true);
            setViewMove();

        } else {
            isHide = true;
            setControlItemsHidden(isHide, true);
            setViewNotMove();
        }
    }
}
