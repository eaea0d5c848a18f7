/*
 * Sets the camera's display orientation once, when the view is built, from the camera's mounting
 * angle and the current screen rotation. It writes the same angle to
 * CameraFragment.mCameraOrientation. The SurfaceHolder callbacks then bind the camera to the
 * surface and start the preview when the surface appears. When the surface changes they stop,
 * rebind and restart the preview; the view never releases the camera.
 */
package org.lornemex.weather.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

import org.lornemex.weather.fragment.CameraFragment;

/**
 * Shows the camera's live preview while its surface exists. The display orientation follows the
 * screen rotation and is kept in CameraFragment.mCameraOrientation, which turns the snapped photo.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";
    private Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        getHolder().addCallback(this);

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(CameraFragment.currentCameraId, info);
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // The screen rotation constant becomes degrees; ROTATION_0, or any other value, leaves 0.
        int degrees = 0;
        if (rotation == Surface.ROTATION_90) {
            degrees = 90;
        } else if (rotation == Surface.ROTATION_180) {
            degrees = 180;
        } else if (rotation == Surface.ROTATION_270) {
            degrees = 270;
        }
        // The front camera's preview is mirrored, so its angle is turned back the other way.
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front camera mounted at 270 on an unturned screen gives (360 - 270 % 360)
            // % 360 = 90.
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // Example: a back camera mounted at 90 with the screen at ROTATION_0 gives (90 - 0 +
            // 360) % 360 = 90. Adding 360 before the modulo keeps the result from going negative
            // when the screen angle exceeds the mounting angle.
            result = (info.orientation - degrees + 360) % 360;
        }
        mCamera.setDisplayOrientation(result);
        CameraFragment.mCameraOrientation = result;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // There is nothing to bind while the holder has no surface yet.
        if (holder.getSurface() == null) {
            return;
        }
        try {
            // The preview is stopped before the surface is rebound; any failure on this path is
            // only logged.
            mCamera.stopPreview();
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.d(TAG, "Error restarting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // CameraFragment stops and releases the camera itself.
    }
}
