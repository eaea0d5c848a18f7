/*
 * An image sticker whose hide, delete and scale controls come from StickerView, with its state
 * kept in step with CameraFragment and the shared Globalvar registries. Clicking it hides the
 * other editors and marks it as the fragment's current and last image sticker. The same click
 * toggles it between a fixed state with hidden controls and a draggable state with visible
 * controls. isHide and the attached touch listeners change together, so the sticker can be moved
 * only while its controls show. Deleting removes the view from its parent and its position from
 * both registries.
 */
package org.lornemex.weather.function.stickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.fragment.CameraFragment;

public class StickerImageView extends StickerView implements View.OnClickListener {

    /**
     * True means the controls are hidden and the touch listeners detached; it starts true to match
     * setViewNotMove in init.
     */
    public boolean isHide = true;
    /**
     * Key of this sticker in Globalvar.stickerImageViewMap and stickerImageViewMapId, and the
     * value stored in the fragment's image sticker positions.
     */
    int position;
    CameraFragment cameraFragment;
    private ImageView iv_main;
    private String owner_id;

    public StickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public StickerImageView(Context context, CameraFragment cameraFragment, int position, boolean isSticker) {
        super(context, position, isSticker);
        this.cameraFragment = cameraFragment;
        this.position = position;
        init(context);
    }

    public void setOwnerId(String id) {
        owner_id = id;
    }

    public String getOwnerId() {
        return owner_id;
    }

    public void init(Context mContext) {
        setViewNotMove();

        // Clicks on the root view and on the sticker itself both go to onClick.
        getRootView().setOnClickListener(this);
        super.setOnClickListener(this);

        iv_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHide) {
                    isHide = false;

                    setControlItemsHidden(isHide, false);
                    setViewMove();

                } else {
                    isHide = true;
                    setControlItemsHidden(isHide, false);
                    setViewNotMove();
                }
                // Besides toggling, the hide button clears the fragment's current and last image
                // sticker positions, with -1 meaning none.
                cameraFragment.currentImageStickerPosition = -1;
                cameraFragment.lastImageStickerPosition = -1;
            }
        });

        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when the sticker is already detached.
                if (StickerImageView.this.getParent() != null) {
                    ViewGroup parent = (ViewGroup) StickerImageView.this.getParent();
                    parent.removeView(StickerImageView.this);

                    Globalvar.stickerImageViewMap.remove(Integer.valueOf(position));

                    // Removes only the first entry equal to position. remove with an int argument
                    // removes by index, which is why the loop finds the index first.
                    for (int i = 0; i < Globalvar.stickerImageViewMapId.size(); i++) {
                        if (Globalvar.stickerImageViewMapId.get(i).intValue() == position) {
                            Globalvar.stickerImageViewMapId.remove(i);
                            break;
                        }
                    }

                    if (cameraFragment.lastImageStickerPosition == position) {
                        cameraFragment.lastImageStickerPosition = -1;
                    }
                }
            }
        });
    }

    @Override
    public View getMainView() {
        // Built once and then reused; FIT_XY stretches the image to fill the sticker regardless of
        // aspect ratio.
        if (iv_main == null) {
            iv_main = new ImageView(getContext());
            iv_main.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        return iv_main;
    }

    /**
     * These setters need iv_main, which exists only after getMainView has run.
     */
    public void setImageBitmap(Bitmap bmp) {
        iv_main.setImageBitmap(bmp);
    }

    public void setImageResource(int res_id) {
        iv_main.setImageResource(res_id);
    }

    public void setImageDrawable(Drawable drawable) {
        iv_main.setImageDrawable(drawable);
    }

    /**
     * Works only when the shown drawable is a BitmapDrawable, as after setImageBitmap; any other
     * drawable makes the cast throw.
     */
    public Bitmap getImageBitmap() {
        return ((BitmapDrawable) iv_main.getDrawable()).getBitmap();
    }

    /**
     * Detaches dragging from both the sticker body and the scale handle.
     */
    public void setViewNotMove() {
        super.setOnTouchListener(null);
        iv_scale.setOnTouchListener(null);
    }

    public void setViewMove() {
        // mTouchListener is the touch handler provided by StickerView.
        super.setOnTouchListener(mTouchListener);
        iv_scale.setOnTouchListener(mTouchListener);
    }

    /**
     * Forces the hidden, fixed state whatever the current one is.
     */
    public void hideControlItems() {
        isHide = true;
        setControlItemsHidden(isHide, false);
        setViewNotMove();
    }

    @Override
    public void onClick(View v) {
        // Closes the text editor and hides the last text and image stickers before selecting this
        // one.
        cameraFragment.hideTextEditor();
        cameraFragment.setLastTextViewHide();
        cameraFragment.setLastImageViewHide();
        cameraFragment.currentImageStickerPosition = position;
        cameraFragment.lastImageStickerPosition = position;
        cameraFragment.setHideOrShowEditView(false);

        if (isHide) {
            isHide = false;

            setControlItemsHidden(isHide, false);
            setViewMove();

        } else {
            isHide = true;
            setControlItemsHidden(isHide, false);
            setViewNotMove();
        }
    }

}
