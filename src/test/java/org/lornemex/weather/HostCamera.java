/*
 * Replaces android.hardware.Camera under Robolectric when a test lists it as a shadow.
 * getParameters adds fixed preview and picture size lists to the parameters ShadowCamera returns.
 * takePicture reads the chosen picture size back through getParameters, builds a solid green ARGB
 * bitmap of that size, encodes it as JPEG at quality 90 and hands the bytes to the jpeg callback.
 */
package org.lornemex.weather;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's camera, as the host has it: the sizes it offers, and a JPEG photo for each shot
 * where Robolectric's camera hands an empty array.
 */
@Implements(Camera.class)
public class HostCamera extends ShadowCamera {
    @RealObject
    private Camera realCamera;

    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        parameters.set("preview-size-values", "640x360,800x600,1024x768");
        parameters.set("picture-size-values", "1600x1200,800x600,640x360");
        return parameters;
    }

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Camera.Size size = getParameters().getPictureSize();
        Bitmap photo = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 160, 90));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        // Only the jpeg callback is called, with the real Camera this shadow wraps; shutter and
        // raw are never invoked.
        jpeg.onPictureTaken(bytes.toByteArray(), realCamera);
    }
}
