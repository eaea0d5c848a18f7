/*
 * Checks the photo editing screen after CameraTest.snap has taken a picture through HostCamera. It
 * covers the overlay layouts with their place, weather, dates and ticking clock, text and image
 * stickers with their controls, the five-of-a-kind limit, and the hiding of controls when the
 * photo is saved. Stickers are tracked in Globalvar maps keyed by id, with id lists in creation
 * order; addText and addSticker return the newest sticker by reading the last id, and the tests
 * check that list and map keys stay in step. Helpers find views by type or content description and
 * send raw touches.
 */
package org.lornemex.weather;

import static org.lornemex.weather.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.activity.MainActivity;
import org.lornemex.weather.function.stickerview.StickerImageView;
import org.lornemex.weather.function.stickerview.StickerTextView;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics give bitmaps real pixels, which the sameAs comparison and the JPEG photo need.
 */
@RunWith(AppRunner.class)
@Config(shadows = HostCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
    }

    /**
     * Depth-first, checking the root before its children; returns the first match or null.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The sticker control a user would tap, found by its description. */
    static View control(ViewGroup sticker, String name) {
        for (int i = 0; i < sticker.getChildCount(); i++) {
            if (name.equals(sticker.getChildAt(i).getContentDescription())) {
                return sticker.getChildAt(i);
            }
        }
        // The missing description becomes the failure message.
        throw new AssertionError(name);
    }

    /**
     * A single-pointer event with down and event time both set to now, at coordinates relative to
     * the view that receives it.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Waits until the control is enabled, since a click on a disabled view does nothing, then
     * gives the main looper one more pass.
     */
    static void tap(MainActivity main, int id) {
        View view = main.findViewById(id);
        AppHost.waitUntil(view::isEnabled);
        view.performClick();
        AppHost.waitUntil(() -> true);
    }

    static StickerTextView addText(MainActivity main, String text) {
        tap(main, R.id.button_2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> !dialog.isShowing());
        // Relies on new ids being appended to the id list, so the last entry is the sticker just
        // added.
        int last = Globalvar.stickerTextViewMapId.get(Globalvar.stickerTextViewMapId.size() - 1);
        return Globalvar.stickerTextViewMap.get(last);
    }

    static StickerImageView addSticker(MainActivity main, int position) {
        tap(main, R.id.button_3);
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.stickerGrid);
        // The grid fills in later, so it waits until the wanted cell exists before clicking it.
        AppHost.waitUntil(() -> grid.getChildCount() > position);
        grid.performItemClick(grid.getChildAt(position), position, position);
        tap(main, R.id.addSticker);
        int last = Globalvar.stickerImageViewMapId.get(Globalvar.stickerImageViewMapId.size() - 1);
        return Globalvar.stickerImageViewMap.get(last);
    }

    @Test
    public void overlaysShowThePlaceWeatherDatesAndTicKingTime() {
        MainActivity main = CameraTest.snap();
        ViewGroup layoutAdd = (ViewGroup) main.findViewById(R.id.layoutAdd);
        main.findViewById(R.id.layout1_Button).performClick();
        assertEquals(1, layoutAdd.getChildCount());
        assertEquals("London", text(layoutAdd, R.id.layout_location));
        // Layout 1 shows the place and its temperature; each layout button replaces whatever
        // layout was shown, so layoutAdd keeps one child.
        assertEquals("52.0°F", text(layoutAdd, R.id.layout_temp));
        main.findViewById(R.id.layout2_Button).performClick();
        assertEquals(1, layoutAdd.getChildCount());
        assertEquals("Cloudy", text(layoutAdd, R.id.layout_code));
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime()), text(layoutAdd, R.id.layout_date1));
        main.findViewById(R.id.layout3_Button).performClick();
        assertEquals(new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime()), text(layoutAdd, R.id.layout_date2));
        TextView time = (TextView) layoutAdd.findViewById(R.id.layout_time);
        // Clearing the text twice checks that the clock rewrites itself more than once, each time
        // with the current hh:mmaa time.
        for (int tick = 0; tick < 2; tick++) {
            time.setText("");
            AppHost.waitUntil(() -> time.getText().toString().equals(new SimpleDateFormat("hh:mmaa", Locale.ENGLISH).format(Calendar.getInstance().getTime())));
        }
        main.findViewById(R.id.layout5_Button).performClick();
        assertEquals(1, layoutAdd.getChildCount());
        assertTrue(layoutAdd.findViewById(R.id.layout_time) != null && layoutAdd.findViewById(R.id.layout_date2) == null);
        // The time of the layout that was replaced stops ticking after the tick already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        time.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The old time view was not refilled, so its updates had stopped.
        assertEquals("", time.getText().toString());
    }

    @Test
    public void textStickerIsAddedEditedStyledMovedScaledHiddenAndDeleted() {
        MainActivity main = CameraTest.snap();
        // Text that is only whitespace gives a sticker that reads Hello.
        assertEquals("Hello", addText(main, " ").getText());
        StickerTextView sticker = addText(main, "Rain later");
        assertEquals("Rain later", sticker.getText());
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.stickerAdd)).getChildCount());

        sticker.performClick();
        // Selecting a text sticker shows its controls, but it has no Flip control.
        assertEquals(View.VISIBLE, control(sticker, "Delete").getVisibility());
        assertEquals(View.GONE, control(sticker, "Flip").getVisibility());
        control(sticker, "Edit").performClick();
        ((EditText) main.findViewById(R.id.inputEditText)).setText("Sun at noon");
        main.findViewById(R.id.button_done).performClick();
        assertEquals("Sun at noon", sticker.getText());

        TextView words = find(sticker, TextView.class);
        main.findViewById(R.id.txt_color).performClick();
        AdapterView<?> colors = (AdapterView<?>) main.findViewById(R.id.colorGrid);
        // Grid cell 3 is #E30613 for the text colour; cell 9 is black for the background.
        colors.performItemClick(null, 3, 3);
        assertEquals(Color.parseColor("#E30613"), words.getCurrentTextColor());
        main.findViewById(R.id.bg_color).performClick();
        colors.performItemClick(null, 9, 9);
        assertEquals(Color.BLACK, ((android.graphics.drawable.ColorDrawable) words.getBackground()).getColor());
        main.findViewById(R.id.edit_text).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.textEditor).getVisibility());
        android.graphics.Typeface before = words.getTypeface();
        ((AdapterView<?>) main.findViewById(R.id.textFontStyle)).performItemClick(null, 2, 2);
        assertNotEquals(before, words.getTypeface());
        ((SeekBar) main.findViewById(R.id.seekBar_transparent)).setProgress(4);
        // SeekBar progress 4 gives alpha 4 / 10 = 0.4.
        assertEquals(0.4f, words.getAlpha(), 0.001);

        float x = sticker.getX();
        // A drag of 30 pixels right moves the sticker's x by the same 30.
        touch(sticker, MotionEvent.ACTION_DOWN, 80, 80);
        touch(sticker, MotionEvent.ACTION_MOVE, 110, 90);
        assertEquals(x + 30, sticker.getX(), 0.5);
        int size = sticker.getWidth();
        View scale = control(sticker, "Scale");
        int[] at = new int[2];
        scale.getLocationOnScreen(at);
        // The scale handle is dragged 60 pixels on each axis; resizing happens after layout, hence
        // the wait.
        touch(scale, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(scale, MotionEvent.ACTION_MOVE, at[0] + 60, at[1] + 60);
        AppHost.waitUntil(() -> sticker.getWidth() > size);

        control(sticker, "Hide").performClick();
        // Hide leaves the controls INVISIBLE rather than GONE, so a later click can show them
        // again.
        assertEquals(View.INVISIBLE, control(sticker, "Delete").getVisibility());
        sticker.performClick();
        control(sticker, "Delete").performClick();
        // Deleting the selected text sticker also closes the colour grid and the text editor,
        // removes it from the map and id list, and detaches it from its parent.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.colorGridRelative).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.textStickerEdit).getVisibility());
        assertEquals(1, Globalvar.stickerTextViewMap.size());
        assertEquals(new HashSet<>(Globalvar.stickerTextViewMapId), Globalvar.stickerTextViewMap.keySet());
        assertEquals(null, sticker.getParent());
    }

    @Test
    public void imageStickerIsPickedFlippedMovedHiddenAndDeleted() {
        MainActivity main = CameraTest.snap();
        // Grid positions count from 0 and the drawables from 1, so position 4 shows sticker_5.
        StickerImageView sticker = addSticker(main, 4);
        assertEquals(View.GONE, main.findViewById(R.id.bottom_sheet).getVisibility());
        Bitmap shown = ((BitmapDrawable) find(sticker, ImageView.class).getDrawable()).getBitmap();
        assertTrue(shown.sameAs(BitmapFactory.decodeResource(main.getResources(), R.drawable.sticker_5)));

        sticker.performClick();
        // Image stickers have no Edit control, only Flip.
        assertEquals(View.GONE, control(sticker, "Edit").getVisibility());
        control(sticker, "Flip").performClick();
        // Flip mirrors the image through scaleX = -1.
        assertEquals(-1f, find(sticker, ImageView.class).getScaleX(), 0);
        float y = sticker.getY();
        touch(sticker, MotionEvent.ACTION_DOWN, 80, 80);
        touch(sticker, MotionEvent.ACTION_MOVE, 80, 120);
        assertEquals(y + 40, sticker.getY(), 0.5);
        control(sticker, "Hide").performClick();
        assertEquals(View.INVISIBLE, control(sticker, "Flip").getVisibility());
        sticker.performClick();
        control(sticker, "Delete").performClick();
        assertTrue(Globalvar.stickerImageViewMap.isEmpty() && Globalvar.stickerImageViewMapId.isEmpty());

        // With no sticker picked in the grid, addSticker adds nothing and the sheet stays open
        // until back closes it.
        tap(main, R.id.button_3);
        tap(main, R.id.addSticker);
        tap(main, R.id.addSticker);
        assertTrue(Globalvar.stickerImageViewMap.isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_sheet).getVisibility());
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.bottom_sheet).getVisibility());
    }

    @Test
    public void fiveOfAKindOfferToClearThemAndIdsStayInStep() {
        MainActivity main = CameraTest.snap();
        for (int i = 0; i < 5; i++) {
            addSticker(main, i);
            addText(main, "t" + i);
        }
        // Five distinct ids, and each id list matches its map's keys exactly.
        assertEquals(5, new HashSet<>(Globalvar.stickerImageViewMapId).size());
        assertEquals(new HashSet<>(Globalvar.stickerImageViewMapId), Globalvar.stickerImageViewMap.keySet());
        assertEquals(new HashSet<>(Globalvar.stickerTextViewMapId), Globalvar.stickerTextViewMap.keySet());
        // A sixth image sticker is refused: the sheet stays closed and a dialog with the
        // max5sticks message offers to clear them.
        tap(main, R.id.button_3);
        assertEquals(View.GONE, main.findViewById(R.id.bottom_sheet).getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.max5sticks), text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing removes the image stickers only; the five text stickers stay in stickerAdd.
        AppHost.waitUntil(() -> Globalvar.stickerImageViewMap.isEmpty());
        assertTrue(Globalvar.stickerImageViewMapId.isEmpty());
        assertEquals(5, Globalvar.stickerTextViewMap.size());
        assertEquals(5, ((ViewGroup) main.findViewById(R.id.stickerAdd)).getChildCount());
        // With a text sticker selected, the add-text button offers to clear the five text stickers
        // instead, and the colour grid closes with them.
        Globalvar.stickerTextViewMap.get(Globalvar.stickerTextViewMapId.get(0)).performClick();
        tap(main, R.id.button_2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> Globalvar.stickerTextViewMap.isEmpty());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.stickerAdd)).getChildCount());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.colorGridRelative).getVisibility());
    }

    @Test
    public void savedPhotoHasNoStickerControls() {
        MainActivity main = CameraTest.snap();
        StickerImageView sticker = addSticker(main, 0);
        sticker.performClick();
        assertEquals(View.VISIBLE, control(sticker, "Delete").getVisibility());
        // Saving the photo hides the selected sticker's controls, so they do not appear in the
        // saved picture.
        main.findViewById(R.id.button_1).performClick();
        assertEquals(View.INVISIBLE, control(sticker, "Delete").getVisibility());
        assertEquals(View.INVISIBLE, control(sticker, "Scale").getVisibility());
    }
}
