/*
 * Drives the running app's camera page under Robolectric: from the weather screen's camera button
 * through preview, flash, snapping, cancelling, album import, saving and sharing. It also checks
 * that the camera is released on stop and reopened on resume. Each test starts from the static
 * state AppHost.newProcess sets, which includes a back camera mounted at 90 degrees. openCamera
 * and snap bring the page to the preview and to edit mode, and later steps act on the MainActivity
 * they return.
 */
package org.lornemex.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.activity.MainActivity;
import org.lornemex.weather.fragment.CameraFragment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * AppRunner leaves org.apache.http to the class path, HostCamera is installed as a shadow, and
 * native graphics give bitmaps real pixel sizes.
 */
@RunWith(AppRunner.class)
@Config(shadows = HostCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    @Before
    public void setUp() throws Exception {
        // Resets the app's statics and the camera features before any activity starts; launch
        // relies on the query URL set here.
        AppHost.newProcess();
    }

    /** Opens the camera page from the weather header. */
    static MainActivity openCamera() {
        MainActivity main = AppHost.launch();
        WeatherScreenTest.row(main, 0).findViewById(R.id.camera).performClick();
        View pager = main.findViewById(R.id.pager);
        // The camera page is the pager's second page, so it is fully shown once the scroll reaches
        // one page width. drawn moves the running scroll, which would otherwise stay put without
        // frames.
        AppHost.waitUntil(() -> AppHost.drawn(pager).getScrollX() == pager.getWidth());
        return main;
    }

    static Bitmap photo(MainActivity main) {
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.imageCap)).getDrawable()).getBitmap();
    }

    static MainActivity snap() {
        MainActivity main = openCamera();
        main.findViewById(R.id.button_0).performClick();
        // Edit mode marks that the shot has been taken and shown.
        AppHost.waitUntil(() -> CameraFragment.isEdit);
        return main;
    }

    @Test
    public void cameraPagePreviewsTogglesFlashSnapsASquareAndCancels() {
        MainActivity main = openCamera();
        assertEquals(View.GONE, main.findViewById(R.id.toolbar).getVisibility());
        ViewGroup preview = (ViewGroup) main.findViewById(R.id.preview);
        // There is one view in the preview frame; the same count after resume shows that reopening
        // adds no second one.
        assertEquals(1, preview.getChildCount());
        Camera camera = Camera.open(ShadowCamera.getLastOpenedCameraId());
        main.findViewById(R.id.flash_button).performClick();
        assertEquals("On", ((TextView) main.findViewById(R.id.flash_text)).getText().toString());
        // The flash button may be disabled after a tap, so the second tap waits until it is
        // enabled again.
        AppHost.waitUntil(() -> main.findViewById(R.id.flash_button).isEnabled());
        main.findViewById(R.id.flash_button).performClick();
        assertEquals("Off", ((TextView) main.findViewById(R.id.flash_text)).getText().toString());

        main.findViewById(R.id.button_0).performClick();
        AppHost.waitUntil(() -> CameraFragment.isEdit);
        Bitmap photo = photo(main);
        assertEquals(photo.getWidth(), photo.getHeight());
        // 600 matches the picture height asserted in previewAndPictureTakeTheLargestSizeBothOffer.
        assertEquals(600, photo.getWidth());
        // A back camera at 90 with an unturned screen gives (90 - 0 + 360) % 360 = 90 in
        // CameraPreview.
        assertEquals(90, CameraFragment.mCameraOrientation);

        main.findViewById(R.id.cancel_button).performClick();
        assertFalse(CameraFragment.isEdit);
        // Cancelling leaves edit mode at once and clears the shown photo.
        assertEquals(null, photo(main));
        AppHost.waitUntil(() -> main.findViewById(R.id.cancel_button).isEnabled());
        main.onBackPressed();
        // Back from the camera page returns the pager to the weather page, where the toolbar shows
        // again.
        AppHost.waitUntil(() -> Globalvar.viewPager.getCurrentItem() == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar).getVisibility());

        // Leaving the app lets the camera go, and coming back opens it again.
        Fragment page = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CameraFragment).findFirst().get();
        // The fragment's camera is read by reflection so its state can be checked after stop.
        Camera held = ReflectionHelpers.getField(page, "mCamera");
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        // Stopping the activity releases the camera.
        assertTrue(shadowOf(held).isReleased());
        host.callActivityOnRestart(main);
        host.callActivityOnStart(main);
        host.callActivityOnResume(main);
        // Resume puts a camera in the same field, and it is not released.
        Camera reopened = ReflectionHelpers.getField(page, "mCamera");
        assertFalse(shadowOf(reopened).isReleased());
        assertEquals(1, preview.getChildCount());
    }

    @Test
    public void previewAndPictureTakeTheLargestSizeBothOffer() {
        openCamera();
        Camera.Parameters parameters = Camera.open(ShadowCamera.getLastOpenedCameraId()).getParameters();
        assertEquals(800, parameters.getPreviewSize().width);
        assertEquals(600, parameters.getPictureSize().height);
        // Checks the sizes and the focus mode the page set on the camera when it opened.
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, parameters.getFocusMode());
    }

    @Test
    public void albumImageOpensInEditMode() {
        MainActivity main = openCamera();
        main.findViewById(R.id.button_1).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The album button opens a chooser that wraps an image pick request.
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Robolectric's media store hands back a bitmap of its own for any image address.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        // The result is handled at once, with no wait: edit mode and a photo follow straight away,
        // and an imported image has no flash control.
        assertTrue(CameraFragment.isEdit);
        assertTrue(photo(main) != null);
        assertEquals(View.GONE, main.findViewById(R.id.flash_button).getVisibility());
    }

    @Test
    public void editedPhotoIsSavedAndShared() {
        MainActivity main = snap();
        main.findViewById(R.id.button_1).performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        // Saving writes a PNG into a CameraTest folder under the public DCIM directory and hands
        // its path to the media scanner; the first scanned path is the saved file.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "CameraTest"), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".png") && saved.length() > 0);

        main.findViewById(R.id.button_0).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share intent's stream address uses the app's FileProvider authority.
        assertEquals("org.lornemex.weather.provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        File shared = new File(Environment.getExternalStorageDirectory(), "FolderName/FileName.png");
        // Sharing first writes the picture to FolderName/FileName.png on external storage.
        assertTrue(shared.exists());
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, null);
        // A result from the chooser deletes that shared copy.
        assertFalse(shared.exists());
    }
}
