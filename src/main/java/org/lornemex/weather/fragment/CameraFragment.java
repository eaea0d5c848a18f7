/*
 * Runs a two-mode photo screen shown as a page of Globalvar.viewPager. In capture mode it opens a
 * Camera, shows a live preview and takes a picture. In edit mode it shows the cropped square shot
 * under a weather overlay and movable image and text stickers, then saves or shares the composed
 * capLayout as a PNG. init() switches between the modes: onPictureTaken stores the square bitmap
 * in bitmapImageCap, sets the static isEdit to true and calls init again, and cancel in edit mode
 * sets isEdit back to false and calls init to reopen the camera. Stickers live in the shared
 * Globalvar maps keyed by an integer id, with parallel id lists giving their order, and their
 * views are children of stickerAdd.
 */
package org.lornemex.weather.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.lornemex.weather.Global.GlobalFunction;
import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.R;
import org.lornemex.weather.adapter.ColorAdapter;
import org.lornemex.weather.adapter.FontStyleAdapter;
import org.lornemex.weather.adapter.StickerAdapter;
import org.lornemex.weather.camera.CameraPreview;
import org.lornemex.weather.function.SquareImageView;
import org.lornemex.weather.function.TextViewWithFont;
import org.lornemex.weather.function.stickerview.StickerImageView;
import org.lornemex.weather.function.stickerview.StickerTextView;
import org.lornemex.weather.object.WeatherItem;

/**
 * View fields are looked up once in onCreateView. The static fields (camera id, orientation, edit
 * mode, capture flag) are shared by every instance of this fragment and outlive it.
 */
public class CameraFragment extends Fragment {
    /**
     * Null while released in onStop, before init has opened it, or when Camera.open failed;
     * onStart and onStop both test for null.
     */
    private Camera mCamera;
    private CameraPreview mPreview;
    Context mContext;

    public SeekBar seekBar_transparent;
    RelativeLayout flash_button;
    RelativeLayout cancel_button;
    RelativeLayout cancel_button_inside;
    RelativeLayout snap;
    RelativeLayout preview;
    RelativeLayout currentImage;
    RelativeLayout sticker;
    RelativeLayout saveImage;
    RelativeLayout shareImage;
    RelativeLayout stickerAdd;
    RelativeLayout layoutAdd;
    RelativeLayout layout1_Button;
    RelativeLayout layout2_Button;
    RelativeLayout layout3_Button;
    RelativeLayout layout4_Button;
    RelativeLayout layout5_Button;
    RelativeLayout titleBar;
    RelativeLayout squareBottom;
    ImageView txt_color;
    ImageView bg_color;
    ImageView edit_text;

    RelativeLayout capLayout;
    LinearLayout buttonLayout;
    LinearLayout textEditor;
    LinearLayout bottom_sheet;
    LinearLayout inputTextView;
    ListView textFontStyle;
    GridView colorGrid;
    GridView layoutGrid;
    public RelativeLayout colorGridRelative;
    public LinearLayout textColorStickerEdit;
    RelativeLayout textSticker;
    SquareImageView imageCap;
    ImageView icon1, icon2, icon3,icon0;
    GridView stickerGrid;

    View view, cameraLayout;
    View preItemView;
    TextView flash_text;
    TextView button_done;
    public Typeface[] typefaces;

    EditText inputEditText;
    Animation slide_down, slide_up;
    /**
     * Fourteen swatches; a colorGrid position indexes this array directly, for both text color and
     * text background color.
     */
    public Integer[] colorSet = {Color.parseColor("#009FE3"),Color.parseColor("#6C257C"),Color.parseColor("#E6007E"),
            Color.parseColor("#E30613"),Color.parseColor("#EC6408"),Color.parseColor("#FFED00"),Color.parseColor("#95C11F"),
            Color.parseColor("#009640"),Color.parseColor("#FFFFFF"),Color.parseColor("#000000"),Color.parseColor("#575757"),
            Color.parseColor("#878787"),Color.parseColor("#B2B2B2"),Color.parseColor("#DADADA")};
    String TAG = "CameraFragment";
    /**
     * Read only in onPictureTaken, as the rotation in degrees applied to back-camera shots.
     */
    public static int mCameraOrientation;
    /**
     * Passed to Camera.open as the camera id, and compared in onPictureTaken with the CameraInfo
     * facing constants to choose between rotation and mirroring.
     */
    public static int currentCameraId = 0;
    /**
     * Only ever toggled between OFF and ON by the flash button; setFlashMode applies it on every
     * init, so the choice carries over when the camera is reopened.
     */
    String currentFlashMode = Camera.Parameters.FLASH_MODE_OFF;
    /**
     * Static guard read by the snap button; onPictureTaken sets it for the length of its own work.
     */
    public static boolean isTakingPicture = false;
    /**
     * Parameters read from the open camera in init; the flash button edits this same object and
     * writes it back with setParameters.
     */
    Camera.Parameters params;
    int viewNumber = 0;
    /**
     * Last PNG written for sharing; each share overwrites the same FileName.png.
     */
    public File file;
    boolean isSnap = false;

    /**
     * Static mode flag: false means live capture, true means editing bitmapImageCap. init branches
     * on it, onStart skips reopening the camera while it is true, and onPictureTaken and cancel
     * flip it.
     */
    public static boolean isEdit = false;
    /**
     * imageCap's measured size, copied once into capLayout, layoutAdd and stickerAdd by the layout
     * listener.
     */
    int width, height;
    /**
     * Lets the global layout listener resize the three layers only on its first run, even though
     * the listener stays registered.
     */
    boolean isFirst = true;
    /**
     * Square bitmap produced by onPictureTaken and shown in imageCap when init runs in edit mode.
     */
    public Bitmap bitmapImageCap;
    RelativeLayout addSticker;
    /**
     * Grid position of the sticker picked in the bottom sheet, or -1 when none is picked;
     * addSticker turns it into the name sticker_(position+1).
     */
    public int stickerAddPosition = -1;

    /**
     * Image sticker ids use -1 for none, like the text sticker ids below.
     */
    public int currentImageStickerPosition = -1;
    public int lastImageStickerPosition = -1;

    /**
     * Id of the text sticker being edited, or -1; setInputTextView, setFontTransparent and the
     * font list all do nothing at -1.
     */
    public int currentTextStickerPosition = -1;
    public int lastTextStickerPosition = -1;

    /**
     * Chooses what a colorGrid tap changes: true sets the text color, false sets the text
     * background color.
     */
    public boolean textOrbgColor = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_camera, container, false);
        mContext = getContext();

        flash_text = (TextView) view.findViewById(R.id.flash_text);
        flash_button = (RelativeLayout) view.findViewById(R.id.flash_button);
        titleBar = (RelativeLayout) view.findViewById(R.id.titleBar);

        icon0 = (ImageView) view.findViewById(R.id.icon_0);
        icon1 = (ImageView) view.findViewById(R.id.icon_1);
        icon2 = (ImageView) view.findViewById(R.id.icon_2);
        icon3 = (ImageView) view.findViewById(R.id.icon_3);
        snap = (RelativeLayout) view.findViewById(R.id.button_0);
        layoutGrid = (GridView) view.findViewById(R.id.layoutGrid);
        squareBottom = (RelativeLayout) view.findViewById(R.id.squareBottom);
        squareBottom.setVisibility(View.VISIBLE);
        layout1_Button = (RelativeLayout) view.findViewById(R.id.layout1_Button);
        layout2_Button = (RelativeLayout) view.findViewById(R.id.layout2_Button);
        layout3_Button = (RelativeLayout) view.findViewById(R.id.layout3_Button);
        layout4_Button = (RelativeLayout) view.findViewById(R.id.layout4_Button);
        layout5_Button = (RelativeLayout) view.findViewById(R.id.layout5_Button);

        colorGrid = (GridView) view.findViewById(R.id.colorGrid);
        cancel_button = (RelativeLayout) view.findViewById(R.id.cancel_button);
        capLayout = (RelativeLayout) view.findViewById(R.id.capLayout);
        imageCap = (SquareImageView) view.findViewById(R.id.imageCap);
        currentImage = (RelativeLayout) view.findViewById(R.id.button_1);
        sticker = (RelativeLayout) view.findViewById(R.id.button_3);
        // currentImage and saveImage both use button_1, and snap and shareImage both use button_0;
        // init puts capture listeners on these views in capture mode and save and share listeners
        // in edit mode, and swaps the icons to match.
        saveImage = (RelativeLayout) view.findViewById(R.id.button_1);
        shareImage = (RelativeLayout) view.findViewById(R.id.button_0);

        layoutAdd = (RelativeLayout) view.findViewById(R.id.layoutAdd);
        stickerAdd = (RelativeLayout) view.findViewById(R.id.stickerAdd);

        slide_down = AnimationUtils.loadAnimation(mContext, R.anim.slide_down);
        slide_up = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
        bottom_sheet = (LinearLayout) view.findViewById(R.id.bottom_sheet);
        cancel_button_inside = (RelativeLayout) view.findViewById(R.id.cancel_button_inside);
        addSticker = (RelativeLayout) view.findViewById(R.id.addSticker);
        stickerGrid = (GridView) view.findViewById(R.id.stickerGrid);
        colorGridRelative = (RelativeLayout) view.findViewById(R.id.colorGridRelative);

        textColorStickerEdit = (LinearLayout) view.findViewById(R.id.textStickerEdit);
        txt_color = (ImageView) view.findViewById(R.id.txt_color);
        bg_color = (ImageView) view.findViewById(R.id.bg_color);
        edit_text = (ImageView) view.findViewById(R.id.edit_text);
        textFontStyle = (ListView) view.findViewById(R.id.textFontStyle);
        buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);
        textEditor = (LinearLayout) view.findViewById(R.id.textEditor);
        inputTextView = (LinearLayout) view.findViewById(R.id.inputTextView);
        textSticker = (RelativeLayout) view.findViewById(R.id.button_2);

        seekBar_transparent = (SeekBar) view.findViewById(R.id.seekBar_transparent);
        button_done = (TextView) view.findViewById(R.id.button_done);
        inputEditText = (EditText) view.findViewById(R.id.inputEditText);


        textSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At most five text stickers: with five already in the map, the dialog offers to
                // clear them instead of adding another.
                if (Globalvar.stickerTextViewMap.size() < 5) {
                    addTextStickerDialog();
                } else {
                    stickAlertDialog(false);
                }
                // Blocks a second tap on this button for 300 ms.
                setDelayClick(textSticker);
            }
        });

        sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Image stickers have the same cap of five; below it the picker sheet slides up.
                if (Globalvar.stickerImageViewMap.size() < 5) {
                    bottom_sheet.startAnimation(slide_up);
                    bottom_sheet.setVisibility(View.VISIBLE);
                } else {
                    stickAlertDialog(true);
                }
                setDelayClick(sticker);
            }
        });


        // Widths and heights are 0 until layout has run, so the sizes are read from the layout
        // callback, and view.post delays the read until that pass has finished.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFirst) {
                            width = imageCap.getWidth();
                            height = imageCap.getHeight();

                            // capLayout, layoutAdd and stickerAdd are given imageCap's exact size
                            // so the overlay and stickers line up with the photo. capLayout is
                            // what saving and sharing draw into a bitmap.
                            ViewGroup.LayoutParams params = capLayout.getLayoutParams();
                            params.width = width;
                            params.height = height;
                            capLayout.setLayoutParams(params);

                            ViewGroup.LayoutParams layoutAddParams = layoutAdd.getLayoutParams();
                            layoutAddParams.width = width;
                            layoutAddParams.height = height;
                            layoutAdd.setLayoutParams(layoutAddParams);

                            ViewGroup.LayoutParams stickerAddParams = stickerAdd.getLayoutParams();
                            stickerAddParams.width = width;
                            stickerAddParams.height = height;
                            stickerAdd.setLayoutParams(stickerAddParams);
                            isFirst = false;
                        }
                    }
                });
            }
        });

        preview = (RelativeLayout) view.findViewById(R.id.preview);


        // init needs every view found above, so it runs only after all the lookups; in capture
        // mode it opens the camera and attaches the preview.
        init();
        setColorGrid();

        txt_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the swatches and points them at the text color;
                // setHideOrShowEditView(false) brings back the main button row and hides the font
                // panel and text input.
                colorGridRelative.setVisibility(View.VISIBLE);
                if (!textOrbgColor) {
                    textOrbgColor = true;
                }
                setHideOrShowEditView(false);
                // All three editor buttons are cleared first so that only the one just tapped
                // keeps the highlight.
                setTextColorEditorBgColor();
                txt_color.setBackgroundColor(mContext.getResources().getColor(R.color.colorSetting));
            }
        });
        bg_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the text color button, except that swatch taps now change the text
                // background.
                colorGridRelative.setVisibility(View.VISIBLE);
                if (textOrbgColor) {
                    textOrbgColor = false;
                }
                setHideOrShowEditView(false);
                setTextColorEditorBgColor();
                bg_color.setBackgroundColor(mContext.getResources().getColor(R.color.colorSetting));
            }
        });
        edit_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loads the selected sticker's alpha into the seek bar before the font panel is
                // shown. It also sets textOrbgColor back to text color, so a later swatch tap
                // colors the text until the background button is chosen again.
                setFontTransparent();
                colorGridRelative.setVisibility(View.INVISIBLE);
                textOrbgColor = true;
                setHideOrShowEditView(true);
                setTextColorEditorBgColor();
                edit_text.setBackgroundColor(mContext.getResources().getColor(R.color.colorSetting));
            }
        });

        setFontList();

        return view;
    }

    public void setTextColorEditorBgColor() {
        // A transparent background clears the highlight from all three editor buttons.
        txt_color.setBackgroundColor(Color.TRANSPARENT);
        bg_color.setBackgroundColor(Color.TRANSPARENT);
        edit_text.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Opens the text input panel prefilled with the current sticker's text. Nothing happens when
     * no text sticker is selected.
     */
    public void setInputTextView() {
        if (currentTextStickerPosition != -1) {
            setHideOrShowInputView();
            String textstickerText = Globalvar.stickerTextViewMap.get(currentTextStickerPosition).getText();
            inputEditText.setText(textstickerText);
            // The done listener is replaced on each call. It reads currentTextStickerPosition when
            // tapped, so it edits whichever sticker is current at that moment.
            button_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String text = inputEditText.getText().toString();
                    // Input made only of spaces becomes the default text: "   " gives "Hello".
                    // Only the space character is stripped, so a string holding just a tab or a
                    // newline is kept as typed.
                    if (text.equals("") || text.replaceAll(" ", "").length() <= 0) {
                        text = "Hello";
                    }
                    // The line count of the input box is passed on before the text, so a
                    // three-line entry sets a limit of three lines on the sticker.
                    Globalvar.stickerTextViewMap.get(currentTextStickerPosition).setMaxLine(inputEditText.getLineCount());
                    Globalvar.stickerTextViewMap.get(currentTextStickerPosition).setText(text);
                    setHideOrShowEditView(false);
                    // The soft keyboard is closed through the input box's window token, since the
                    // panel it belongs to was just hidden.
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                }
            });
        }
    }

    /**
     * The main buttons, the font/transparency panel and the text input share one spot. true shows
     * the panel; false shows the buttons; the text input is hidden either way.
     */
    public void setHideOrShowEditView(boolean isShow) {
        if (isShow) {
            textEditor.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
            inputTextView.setVisibility(View.GONE);
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
            textEditor.setVisibility(View.GONE);
            inputTextView.setVisibility(View.GONE);
        }
    }

    public void setHideOrShowInputView() {
        inputTextView.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.GONE);
        textEditor.setVisibility(View.GONE);
    }

    /**
     * Sets up the seek bar for the current text sticker only; at -1 the bar keeps its earlier
     * state and listener.
     */
    public void setFontTransparent() {
        if (currentTextStickerPosition != -1) {
            // Alpha runs in 11 steps, 0 to 10, and the sticker's currentAlpha is read in the same
            // units to set the starting thumb position.
            seekBar_transparent.setMax(10);
            seekBar_transparent.setProgress(Globalvar.stickerTextViewMap.get(currentTextStickerPosition).currentAlpha);
            seekBar_transparent.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            seekBar_transparent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int status, boolean is_user) {
                    if (currentTextStickerPosition != -1) {
                        Globalvar.stickerTextViewMap.get(currentTextStickerPosition).setAlphaValue(status);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
    }


    /**
     * The adapter gets the typefaces in this array's order, so a ListView position is also an
     * index into typefaces. Each call reloads all six fonts from assets.
     */
    public void setFontList() {
        typefaces = new Typeface[]{
                Typeface.createFromAsset(getContext().getAssets(), "fonts/miso.ttf"),
                Typeface.createFromAsset(getContext().getAssets(), "fonts/otherfonts/DK_Otago.otf"),
                Typeface.createFromAsset(getContext().getAssets(), "fonts/otherfonts/TrajanPro3_Regular.otf"),
                Typeface.createFromAsset(getContext().getAssets(), "fonts/otherfonts/UNICORN.TTF"),
                Typeface.createFromAsset(getContext().getAssets(), "fonts/otherfonts/VAL.otf"),
                Typeface.createFromAsset(getContext().getAssets(), "fonts/otherfonts/WildCreaturesSample.otf")
        };
        FontStyleAdapter fontStyleAdapter = new FontStyleAdapter(mContext, new ArrayList<Typeface>(Arrays.asList(typefaces)));
        textFontStyle.setAdapter(fontStyleAdapter);
        textFontStyle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (currentTextStickerPosition != -1) {
                    Globalvar.stickerTextViewMap.get(currentTextStickerPosition).setFontStyle(typefaces[position]);
                }
            }
        });

    }

    /**
     * Hides the swatches and the text sticker edit bar, clears the three highlights and brings
     * back the main button row; it is used on page hide, when stickers are cleared and before a
     * capture is saved or shared.
     */
    public void hideTextEditor() {
        colorGridRelative.setVisibility(View.INVISIBLE);
        textColorStickerEdit.setVisibility(View.INVISIBLE);
        setTextColorEditorBgColor();
        setHideOrShowEditView(false);
    }

    /**
     * Sizes the swatch grid as one row holding every color.
     */
    public void setColorGrid() {
        int layoutWidth = 21;
        int layoutSetSize = colorSet.length;
        int marginSpace = 3;

        if (Globalvar.DEBUG) {
            Log.v("setColorGrid", " " + layoutSetSize);
        }

        final ColorAdapter colorAdapter = new ColorAdapter(mContext, new ArrayList<Integer>(Arrays.asList(colorSet)));
        colorGrid.setAdapter(colorAdapter);
        colorGrid.setVerticalSpacing((int) (GlobalFunction.convertDpToPixel(marginSpace, mContext)));
        colorGrid.setHorizontalSpacing((int) (GlobalFunction.convertDpToPixel(marginSpace, mContext)));
        colorGrid.setColumnWidth((int) (GlobalFunction.convertDpToPixel(layoutWidth, mContext)));
        // One column per color, so all fourteen sit in a single row.
        colorGrid.setNumColumns(layoutSetSize);
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) colorGrid.getLayoutParams();
        // Width in dp is 21 per swatch plus 3 for each of the gaps between them: 21*14 + 13*3 =
        // 294 + 39 = 333 dp, converted to pixels.
        linearParams.width = (int) (GlobalFunction.convertDpToPixel((layoutWidth * layoutSetSize) + ((layoutSetSize - 1) * marginSpace), mContext));
        colorGrid.setLayoutParams(linearParams);
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Applies the tapped swatch to the sticker at currentTextStickerPosition, either
                // to its text or to its background depending on textOrbgColor.
                if (textOrbgColor) {
                    Globalvar.stickerTextViewMap.get(currentTextStickerPosition).setTextColor(colorSet[position]);
                } else {
                    Globalvar.stickerTextViewMap.get(currentTextStickerPosition).setTextBackgroundColor(colorSet[position]);
                }
            }
        });
    }

    /**
     * Hides the control handles of the previously selected image sticker. If that id is no longer
     * in the map, get returns null and the exception from the call is absorbed here.
     */
    public void setLastImageViewHide() {
        try {
            if (lastImageStickerPosition != -1) {
                Globalvar.stickerImageViewMap.get(lastImageStickerPosition).hideControlItems();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same for the previous text sticker; a removed id ends in the empty catch.
     */
    public void setLastTextViewHide() {
        try {
            if (lastTextStickerPosition != -1) {
                Globalvar.stickerTextViewMap.get(lastTextStickerPosition).hideControlItems();
            }
        } catch (Exception e) {

        }
    }

    /**
     * The dialog can't be dismissed by tapping outside it; only Add, which creates the sticker
     * from the typed text, or Cancel closes it.
     */
    public void addTextStickerDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(mContext, R.style.AlertTheme);
        final EditText edittext = new EditText(mContext);
        edittext.setTextColor(Color.WHITE);
        alert.setMessage("Add Text Sticker : ");
        alert.setCancelable(false);
        alert.setView(edittext);
        // Asks for the keyboard for the dialog's input box, which has only been built here and is
        // shown by alert.show() below.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
        alert.setPositiveButton(mContext.getResources().getString(R.string.add), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                addTextSticker(edittext);
                dialog.dismiss();
            }
        });

        alert.setNegativeButton(mContext.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        alert.show();
    }


    /**
     * Adds a new text sticker to the global map and id list and puts its view on stickerAdd. Any
     * exception is logged with the AllError tags and the method returns.
     */
    public void addTextSticker(EditText editText) {
        try {
            // Math.round(Math.random()) is 0 or 1, and the loop then counts up to the first free
            // key. With keys {0,1,2} taken, a start of 1 tries 1 and 2, then settles on 3.
            int map_ID = (int) Math.round(Math.random());
            while (Globalvar.stickerTextViewMap.containsKey(map_ID)) {
                map_ID = map_ID + 1;
            }
            Globalvar.stickerTextViewMap.put(map_ID, new StickerTextView(mContext, this, map_ID, false));
            Globalvar.stickerTextViewMapId.add(map_ID);
            String text = editText.getText().toString();
            // An empty or spaces-only entry becomes "Hello", the same rule as the done button in
            // setInputTextView.
            if (text.equals("") || text.replaceAll(" ", "").length() <= 0) {
                text = "Hello";
            }
            Globalvar.stickerTextViewMap.get(map_ID).setMaxLine(editText.getLineCount());
            Globalvar.stickerTextViewMap.get(map_ID).setText(text);
            // The view is added only after it is in the map and its id is in the list, so
            // hideAllStickerIcon and clearTextSticker can always reach it.
            stickerAdd.addView(Globalvar.stickerTextViewMap.get(map_ID));
        } catch (RuntimeException runtimeException) {
            Log.v("AllError.Runtime", runtimeException.getMessage());
        } catch (Exception exception) {
            Log.v("AllError", exception.getMessage());
        }
    }

    /**
     * Shown when the five-sticker cap is hit. The Clear All button empties only the kind named by
     * isImageSticker, and OK just closes the dialog.
     */
    public void stickAlertDialog(boolean isImageSticker){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext, R.style.AlertTheme);
        alertDialog.setTitle(mContext.getResources().getString(R.string.app_name));
        alertDialog.setMessage(mContext.getResources().getString(R.string.max5sticks));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(mContext.getResources().getString(R.string.clearall), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(isImageSticker){
                    clearImageSticker();
                }else{
                    clearTextSticker();
                }
                dialogInterface.dismiss();
            }
        });
        alertDialog.setNeutralButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        alertDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opens the camera again after onStop let it go; in edit mode cancel opens it.
        if (mCamera == null && !isEdit) {
            init();
        }
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onStop() {
        super.onStop();
        // The camera is let go while the app is away, so other apps can open it.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Called as this page becomes visible or hidden: the preview starts or stops with it, and
     * leaving the page also closes the text editor. A null camera, or a call before the views
     * exist, ends in the empty catches.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                mCamera.startPreview();
            } catch (Exception e) {
            }
        } else {
            try {
                mCamera.stopPreview();
                hideTextEditor();
            } catch (Exception e) {
            }
        }
    }

    /**
     * A safe way to get an instance of the Camera object.
     */
    public static Camera getCameraInstance(int cameraId) {
        Camera c = null;
        try {
            c = Camera.open(cameraId); // attempt to get a Camera instance
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * Asks the package manager whether the device has a camera flash; init hides the flash button
     * when it doesn't.
     */
    public boolean hasFlash(Context mContext) {
        return mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Disables the view and posts a task on the current thread's looper that enables it again 300
     * ms later. A tap in between does nothing.
     */
    public void setDelayClick(final View view) {
        view.setEnabled(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 300);
    }

    /**
     * Renders the view at its current size into a new ARGB_8888 bitmap. A view with zero width or
     * height makes createBitmap throw.
     */
    public Bitmap viewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as a PNG under DCIM/CameraTest, creating the folder when it is missing,
     * then asks the media scanner to index the file so galleries list it. I/O failures are only
     * logged.
     */
    public void saveImageFromBitmap(Bitmap bitmap) {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/CameraTest/";
        try {
            File picturestore = new File(path);
            if (!picturestore.exists()) {
                picturestore.mkdirs();
            }

            // The file name has second precision, so two saves within the same second produce the
            // same name and the second write replaces the first file.
            DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_ HH_mm_ss", Locale.ENGLISH);
            String date = dateFormat.format(System.currentTimeMillis()) + ".png";
            File pictureFile = new File(path, date);

            FileOutputStream output = new FileOutputStream(pictureFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.close();
            if (Globalvar.DEBUG) {
                Log.v("Finish", "FilePath: " + pictureFile.toString());
            }
            MediaScannerConnection.scanFile(mContext,
                    new String[]{pictureFile.getAbsolutePath()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }
    }

    /**
     * Requests continuous autofocus for pictures; a camera without that mode makes the later
     * setParameters call throw, and init handles that in its fallback path.
     */
    public void setParamsFocusMode() {
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }

    /**
     * Errors while setting the flash mode are ignored here; failures at setParameters are handled
     * by init's fallback.
     */
    public void setFlashMode() {
        try {
            params.setFlashMode(currentFlashMode);
        } catch (Exception e) {
        }
    }

    /**
     * Picks the largest size offered both as a preview size and as a picture size and sets it for
     * both, so the preview shows the same framing as the photo.
     */
    public void setPreviewAndImageSize() {
        List<Camera.Size> previewList = params.getSupportedPreviewSizes();
        List<Camera.Size> pictureList = params.getSupportedPictureSizes();

        // Collects every preview size that also appears exactly, in width and height, among the
        // picture sizes.
        ArrayList<Camera.Size> includeList = new ArrayList<Camera.Size>();
        for (Camera.Size previewSize : previewList) {
            for (Camera.Size pictureSize : pictureList) {
                if (previewSize.width == pictureSize.width && previewSize.height == pictureSize.height) {
                    includeList.add(previewSize);
                    if (Globalvar.DEBUG) {
                        Log.v("includeList", "add : width = " + previewSize.width + " ; height = " + previewSize.height);
                    }
                }
            }
        }
        // With no common size, get(0) throws and the exception goes to the caller's catch.
        Camera.Size bothSize = includeList.get(0);
        for (Camera.Size includeSize : includeList) {
            // A size replaces the current choice only when it is at least as large in both
            // dimensions. For 640x480, 1280x720 and 1024x768 in that order, 1280x720 replaces
            // 640x480, and 1024x768 is skipped because 1024 < 1280, so 1280x720 wins.
            if (includeSize.width >= bothSize.width && includeSize.height >= bothSize.height) {
                bothSize = includeSize;
            }
        }

        params.setPreviewSize(bothSize.width, bothSize.height);
        params.setPictureSize(bothSize.width, bothSize.height);

    }

    /**
     * Sets up whichever mode isEdit selects. It runs from onCreateView, from onStart, after each
     * picture and on cancel in edit mode. Both modes end by wiring the layout buttons and the
     * sticker grid again, and any exception in the setup is logged only in DEBUG builds.
     */
    public void init() {
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel is handled in three steps: an open text panel is closed first; with no
                // panel open, capture mode moves the pager to page 0 and removes all stickers and
                // the overlay; edit mode instead goes back to the live camera and keeps the
                // stickers and overlay.
                if (textEditor.getVisibility() == View.VISIBLE || inputTextView.getVisibility() == View.VISIBLE) {
                    setHideOrShowEditView(false);
                } else {
                    if (!isEdit) {
                        Globalvar.viewPager.setCurrentItem(0, true);
                        clearStickerAndLayout();
                        reSetLayoutAdd();
                    } else {
                        isEdit = false;
                        init();
                    }
                }
                setDelayClick(cancel_button);
            }
        });

        if (hasFlash(mContext)) {
            flash_button.setVisibility(View.VISIBLE);
        } else {
            flash_button.setVisibility(View.GONE);
        }

        try {
            if (!isEdit) {
                // Capture mode: the text editor is closed, the album and shutter icons go on the
                // shared buttons, and the old photo is cleared from imageCap.
                hideTextEditor();
                icon1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_album));
                icon0.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_camera_circle));

                currentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Moves the pager to page 1 and opens a chooser that lists the GET_CONTENT
                        // pickers with a gallery PICK intent added. Request code 200 is started
                        // from the activity, so the pick result arrives in the activity's
                        // onActivityResult.
                        Globalvar.viewPager.setCurrentItem(1, true);


                        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                        getAlbum.setType("image/*");
                        Intent pickImage = new Intent("android.intent.action.PICK", MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                        pickImage.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        pickImage.setType("image/*");
                        ((Activity) mContext).setResult(Activity.RESULT_OK, pickImage);
                        Intent chooser = Intent.createChooser(getAlbum, "Select Image");
                        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickImage});
                        ((Activity) mContext).startActivityForResult(chooser, 200);
                    }
                });

                imageCap.setImageBitmap(null);

                // The old preview view is removed and any camera still held is stopped and
                // released before reopening; when mCamera is already null the catch only logs.
                preview.removeAllViews();
                try {
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                    if (Globalvar.DEBUG) {
                        Log.v("mCamera.null", "release");
                    }
                } catch (Exception releaseException) {
                    if (Globalvar.DEBUG) {
                        Log.v("mCamera.null", "not release");
                    }
                }
                // Returns null if the camera is busy or missing. Reading its parameters then fails
                // silently, and the setup below throws into the outer catch.
                mCamera = getCameraInstance(currentCameraId);


                try {
                    params = mCamera.getParameters();
                } catch (Exception e) {
                }

                // The first attempt sets focus, flash and sizes together. If setParameters rejects
                // that set, the catch hides the flash button, reads fresh parameters and applies
                // only focus and sizes.
                try {
                    setParamsFocusMode();
                    setFlashMode();
                    setPreviewAndImageSize();
                    mCamera.setParameters(params);
                    if (Globalvar.DEBUG) {
                        Log.v("setCam.PictSize work", "work");
                    }
                } catch (Exception ex) {

                    flash_button.setVisibility(View.INVISIBLE);
                    params = mCamera.getParameters();
                    setParamsFocusMode();
                    setPreviewAndImageSize();
                    mCamera.setParameters(params);
                    if (Globalvar.DEBUG) {
                        Log.v("setCam.PictSize work", "flash fail");
                    }
                }
                if (Globalvar.DEBUG) {
                    Log.v("setCam.WindowSize", ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() + "     " + ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight());
                }
                if (Globalvar.DEBUG) {
                    Log.v("setCam.c.setPreviewSize", mCamera.getParameters().getPreviewSize().width + "     " + mCamera.getParameters().getPreviewSize().height);
                }
                if (Globalvar.DEBUG) {
                    Log.v("setCam.c.setPictureSize", mCamera.getParameters().getPictureSize().width + "     " + mCamera.getParameters().getPictureSize().height);
                }
                // Create our Preview view and add it to the preview layout.
                mPreview = new CameraPreview(mContext, mCamera);
                preview.addView(mPreview);

                flash_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Toggles between OFF and ON and applies the change to the camera at
                            // once, updating the label to match. If the camera rejects it, the
                            // button is hidden for the rest of this session.
                            if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
                                currentFlashMode = Camera.Parameters.FLASH_MODE_OFF;
                                params.setFlashMode(currentFlashMode);
                                mCamera.setParameters(params);
                                flash_text.setText(mContext.getResources().getString(R.string.off));
                            } else if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                                currentFlashMode = Camera.Parameters.FLASH_MODE_ON;
                                params.setFlashMode(currentFlashMode);
                                mCamera.setParameters(params);
                                flash_text.setText(mContext.getResources().getString(R.string.on));
                            }
                        } catch (Exception ex) {
                            flash_button.setVisibility(View.INVISIBLE);
                        }
                        setDelayClick(flash_button);
                    }
                });

                snap.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                try {
                                    // The shot is delivered to mPicture; JPEG data comes in the
                                    // third callback slot, and the shutter and raw callbacks are
                                    // null. Errors from takePicture, for example when no camera is
                                    // open, are ignored.
                                    if (!isTakingPicture) {
                                        mCamera.takePicture(null, null, mPicture);
                                    }
                                } catch (final Exception e) {
                                }
                                setDelayClick(snap);
                            }

                        }
                );
            } else {
                // Edit mode: the live preview is stopped while the captured still is edited.
                mCamera.stopPreview();

                saveImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sticker handles and the text editor are hidden first so they don't
                        // appear in the drawn bitmap.
                        hideAllStickerIcon();
                        saveImageFromBitmap(viewToBitmap(capLayout));
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.save), Toast.LENGTH_SHORT).show();
                        setDelayClick(saveImage);
                    }
                });
                shareImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideAllStickerIcon();
                        // Draws capLayout into a bitmap (photo, overlay and stickers) and encodes
                        // it as PNG into memory.
                        Bitmap bitmap = Bitmap.createBitmap(capLayout.getWidth(), capLayout.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        capLayout.draw(canvas);

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/png");

                        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstr);

                        // The PNG goes to a fixed file on external storage that is overwritten
                        // each time, and is then shared through the FileProvider authority made
                        // from the package name plus ".provider".
                        File root = Environment.getExternalStorageDirectory();
                        File cache = new File(root.getAbsolutePath() + "/FolderName");
                        cache.mkdirs();
                        file = new File(cache, "FileName.png");

                        try {
                            file.createNewFile();
                            FileOutputStream fos = new FileOutputStream(file);
                            try {
                                fos.write(outstr.toByteArray());
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        Uri photoURI = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file);
                        share.putExtra(Intent.EXTRA_STREAM, photoURI);
                        if (Globalvar.DEBUG) {
                            Log.v("shareImage", "shareImage");
                        }
                        // Started from the activity, so the result reaches its case 800 unchanged.
                        ((Activity) mContext).startActivityForResult(Intent.createChooser(share, "Share Image"), 800);
                        file.deleteOnExit();
                    }
                });

                icon1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_save));
                icon0.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_share));


                // Shows the captured square; the flash button is hidden because there is no camera
                // to control while editing.
                imageCap.setImageBitmap(bitmapImageCap);

                flash_button.setVisibility(View.GONE);
            }
            // Both modes wire the overlay buttons and rebuild the sticker grid, so these run on
            // every init call.
            setLayoutGrid();
            stickerInit();
        } catch (Exception initException) {
            try {
                if (Globalvar.DEBUG) {
                    Log.v("AllError", initException.getMessage());
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Fills the bottom-sheet grid with the names sticker_1 to sticker_102 and sets up selection,
     * cancel and add.
     */
    public void stickerInit() {
        int size = 102;
        ArrayList arrayList = new ArrayList();
        int count = 1;

        // count starts at 1 while i starts at 0, so grid position p holds the name sticker_(p+1).
        for (int i = 0; i < size; ++i) {
            String stickerName = "sticker_" + count;
            arrayList.add(stickerName);
            ++count;
        }
        final StickerAdapter stickerAdapter = new StickerAdapter(mContext, arrayList);
        stickerGrid.setAdapter(stickerAdapter);
        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight on the previous pick is cleared first; then the tapped cell is
                // remembered as preItemView and highlighted, and the adapter learns which position
                // is selected.
                setGridViewBackground();

                stickerAddPosition = position;
                preItemView = view;
                stickerAdapter.selectPosition = position;
                view.setBackgroundColor(getResources().getColor(R.color.colorSetting));
            }
        });

        cancel_button_inside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the sheet clears the pick, both here and in the adapter, so the next
                // time the sheet opens nothing is selected.
                bottom_sheet.startAnimation(slide_down);
                bottom_sheet.setVisibility(View.GONE);

                setGridViewBackground();

                stickerAddPosition = -1;
                stickerAdapter.selectPosition = stickerAddPosition;
            }
        });

        addSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Decodes the chosen drawable, wraps it in a new StickerImageView under a free
                    // id and puts it on stickerAdd, then resets the selection and closes the
                    // sheet.
                    setGridViewBackground();

                    // Grid positions count from 0 while names start at sticker_1, so position 0
                    // maps to the drawable sticker_1. With nothing picked, "sticker_0" throws and
                    // nothing is added.
                    String stickerName = "sticker_" + (stickerAddPosition + 1);
                    int fileID = GlobalFunction.getId(stickerName, R.drawable.class);
                    Bitmap decodedByte = BitmapFactory.decodeResource(mContext.getResources(), fileID);

                    // Free ids are found the same way as for text stickers: start at 0 or 1 and
                    // count up past taken keys.
                    int map_ID = (int) Math.round(Math.random());
                    while (Globalvar.stickerImageViewMap.containsKey(map_ID)) {
                        map_ID = map_ID + 1;
                    }
                    Globalvar.stickerImageViewMap.put(map_ID, new StickerImageView(mContext, CameraFragment.this, map_ID, true));
                    Globalvar.stickerImageViewMapId.add(map_ID);
                    Globalvar.stickerImageViewMap.get(map_ID).setImageBitmap(decodedByte);
                    stickerAdd.addView(Globalvar.stickerImageViewMap.get(map_ID));

                    stickerAddPosition = -1;

                    bottom_sheet.startAnimation(slide_down);
                    bottom_sheet.setVisibility(View.GONE);
                    stickerAdapter.selectPosition = stickerAddPosition;
                } catch (RuntimeException runtimeException) {
                    Log.v("AllError.Runtime", runtimeException.getMessage());
                } catch (Exception exception) {
                    Log.v("AllError", exception.getMessage());
                }
            }
        });
    }

    /**
     * Walks both id lists in order. Each sticker gets its controls hidden and setViewNotMove
     * applied, and the text editor is closed last.
     */
    public void hideAllStickerIcon() {
        for (int i = 0; i < Globalvar.stickerImageViewMapId.size(); i++) {
            Globalvar.stickerImageViewMap.get(Globalvar.stickerImageViewMapId.get(i)).setControlItemsHidden(true, false);
            Globalvar.stickerImageViewMap.get(Globalvar.stickerImageViewMapId.get(i)).setViewNotMove();
        }
        for (int i = 0; i < Globalvar.stickerTextViewMapId.size(); i++) {
            Globalvar.stickerTextViewMap.get(Globalvar.stickerTextViewMapId.get(i)).setControlItemsHidden(true, true);
            Globalvar.stickerTextViewMap.get(Globalvar.stickerTextViewMapId.get(i)).setViewNotMove();
        }

        hideTextEditor();

    }

    public void setGridViewBackground() {
        // preItemView is set together with stickerAddPosition in the grid click, so it is only
        // read while a position is selected.
        if (stickerAddPosition != -1) {
            preItemView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Removes every sticker view and replaces all four global collections with new empty ones, so
     * other holders of the old collections keep their stale contents.
     */
    public void clearStickerAndLayout() {
        stickerAdd.removeAllViews();
        Globalvar.stickerImageViewMap = new HashMap<>();
        Globalvar.stickerImageViewMapId = new ArrayList<>();
        Globalvar.stickerTextViewMap = new HashMap<>();
        Globalvar.stickerTextViewMapId = new ArrayList<>();
    }

    /**
     * Removes each image sticker view by the ids in the list, then replaces the map and list with
     * new empty ones; text stickers are left alone.
     */
    public void clearImageSticker() {
        int i;
        for (i = 0; i < Globalvar.stickerImageViewMapId.size(); i++) {
            stickerAdd.removeView(Globalvar.stickerImageViewMap.get(Globalvar.stickerImageViewMapId.get(i)));
            Globalvar.stickerImageViewMap.remove(Globalvar.stickerImageViewMapId.get(i));
        }
        Globalvar.stickerImageViewMap = new HashMap<>();
        Globalvar.stickerImageViewMapId = new ArrayList<>();
    }

    public void clearTextSticker() {
        int i;
        for (i = 0; i < Globalvar.stickerTextViewMapId.size(); i++) {
            stickerAdd.removeView(Globalvar.stickerTextViewMap.get(Globalvar.stickerTextViewMapId.get(i)));
            Globalvar.stickerTextViewMap.remove(Globalvar.stickerTextViewMapId.get(i));
        }
        Globalvar.stickerTextViewMap = new HashMap<>();
        Globalvar.stickerTextViewMapId = new ArrayList<>();
        // The editor is closed and the current position reset, so the editor callbacks that check
        // for -1 skip their work.
        hideTextEditor();
        currentTextStickerPosition = -1;
    }


    /**
     * Buttons 1 to 5 each select the overlay layout of the same number through
     * setLayoutToCapLayout.
     */
    public void setLayoutGrid() {
        layout1_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLayoutToCapLayout(1);
            }
        });

        layout2_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLayoutToCapLayout(2);
            }
        });

        layout3_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLayoutToCapLayout(3);
            }
        });

        layout4_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLayoutToCapLayout(4);
            }
        });

        layout5_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLayoutToCapLayout(5);
            }
        });
    }

    /**
     * Replaces the overlay in layoutAdd with layout camera_layout{position}. Whichever known
     * fields that layout holds are filled from the current weather item and the current time; any
     * failure is logged and the overlay is left unchanged or empty.
     */
    public void setLayoutToCapLayout(int position) {
        try {
            int fileID = GlobalFunction.getId("camera_layout" + position, R.layout.class);
            layoutAdd.removeAllViews();
            // Inflated without a parent and given layoutAdd's own params, so the overlay takes the
            // photo's square size.
            cameraLayout = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(fileID, null);
            ViewGroup.LayoutParams layoutParams = layoutAdd.getLayoutParams();
            cameraLayout.setLayoutParams(layoutParams);

            // Data comes from the weather item at Globalvar.currentItem; an index out of range
            // ends in the catch before anything is added.
            WeatherItem weatherItem = Globalvar.weatherItemArrayList.get(Globalvar.currentItem);

            // Each field is filled only when the chosen layout contains it, so the five layouts
            // can use different subsets of the ids.
            if (cameraLayout.findViewById(R.id.layout_location) != null) {
                final TextViewWithFont layout_location = (TextViewWithFont) cameraLayout.findViewById(R.id.layout_location);
                layout_location.setText(weatherItem.locationCity);
            }

            if (cameraLayout.findViewById(R.id.layout_code) != null) {
                TextViewWithFont layout_code = (TextViewWithFont) cameraLayout.findViewById(R.id.layout_code);
                layout_code.setText(weatherItem.conditionText);
            }

            if (cameraLayout.findViewById(R.id.layout_date1) != null) {
                TextViewWithFont layout_date1 = (TextViewWithFont) cameraLayout.findViewById(R.id.layout_date1);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                Calendar cal = Calendar.getInstance();
                layout_date1.setText(dateFormat.format(cal.getTime()));
            }

            if (cameraLayout.findViewById(R.id.layout_date2) != null) {
                TextViewWithFont layout_date2 = (TextViewWithFont) cameraLayout.findViewById(R.id.layout_date2);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
                Calendar cal = Calendar.getInstance();
                layout_date2.setText(dateFormat.format(cal.getTime()));
            }

            if (cameraLayout.findViewById(R.id.layout_temp) != null) {
                TextViewWithFont layout_temp = (TextViewWithFont) cameraLayout.findViewById(R.id.layout_temp);
                // The item temperature is shown as is with °F when unit_temp is 1, and converted
                // by setFtoC with °C when it is 2. For any other value the field keeps its layout
                // text.
                if (Globalvar.unit_temp == 1) {
                    layout_temp.setText(weatherItem.conditionTemp + "°F");
                } else if (Globalvar.unit_temp == 2) {
                    layout_temp.setText(GlobalFunction.setFtoC(weatherItem.conditionTemp) + "°C");
                }

            }

            if (cameraLayout.findViewById(R.id.layout_time) != null) {
                final TextViewWithFont layout_time = (TextViewWithFont) cameraLayout.findViewById(R.id.layout_time);
                // The pattern gives 12-hour time with an AM/PM marker and no space, for example
                // 03:07PM.
                SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mmaa", Locale.ENGLISH);
                Calendar cal = Calendar.getInstance();
                layout_time.setText(dateFormat.format(cal.getTime()));

                // The thread only hands work over to the UI thread, where a Handler refreshes the
                // time every 1000 ms. The runnable reposts itself while the time is on screen, so
                // the refresh continues after this method returns and ends once the layout goes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mmaa", Locale.ENGLISH);
                                        Calendar cal = Calendar.getInstance();
                                        layout_time.setText(dateFormat.format(cal.getTime()));
                                        Handler handler = new Handler();
                                        if (layout_time.getWindowToken() != null) handler.postDelayed(this, 1000);
                                    }
                                }, 1000);
                            }
                        });
                    }
                }).start();
            }
            // The overlay is added last, after all its fields are filled.
            layoutAdd.addView(cameraLayout);
        } catch (Exception ex) {
            Log.v("AllError", ex.getMessage());
        }
    }

    public void reSetLayoutAdd() {
        try {
            layoutAdd.removeAllViews();
        } catch (Exception ex) {
            Log.v("AllError", ex.getMessage());
        }
    }

    /**
     * Back closes the sticker sheet if it is open, otherwise it acts exactly as a tap on cancel,
     * which may close a text panel, leave edit mode or leave the page.
     */
    public void onBackPressed() {
        if (bottom_sheet.getVisibility() == View.VISIBLE) {
            cancel_button_inside.performClick();
        } else {
            cancel_button.performClick();
        }
    }


    /**
     * Turns the JPEG from the camera into the square edit image: decode, rotate or mirror, crop
     * away the title-bar share and everything below the capture square, force a square, then
     * switch to edit mode.
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            isTakingPicture = true;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Matrix matrix = new Matrix();
            if (Globalvar.DEBUG) {
                Log.v("Bitmap.matrix", mCameraOrientation + " ");
            }

            // A back camera is rotated by mCameraOrientation. A front camera is mirrored left to
            // right and then turned 90 degrees; its orientation value is not used.
            if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                matrix.postRotate(mCameraOrientation);
            } else if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                matrix.preScale(-1.0f, 1.0f);
                matrix.postRotate(90);
            }

            // Applies the matrix to the whole frame, with filtering, to produce the upright image.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (Globalvar.DEBUG) {
                Log.v("setCam.rotatedBitmap", rotatedBitmap.getWidth() + "     " + rotatedBitmap.getHeight());
            }

            if (Globalvar.DEBUG) {
                Log.v("setCam.capLayout", capLayout.getWidth() + "      " + capLayout.getHeight());
            }
            // Cut off the title bar area and keep a square matching the capture layout
            double cutLengthRatio = titleBar.getHeight() / (double) preview.getHeight();
            // The title bar's share of the preview height is cut from the top. With a 160 px bar,
            // a 1600 px preview and a 4000 px tall image, 0.1 * 4000 = 400 rows are skipped.
            double cutLength = cutLengthRatio * rotatedBitmap.getHeight();

            // The rows to keep are capLayout's width measured against the preview height. A 1080
            // px wide capLayout over that 1600 px preview keeps 0.675 * 4000 = 2700 rows, starting
            // at row 400.
            double squareWidthRatio = capLayout.getWidth() / (double) preview.getHeight();
            double squareWidth = squareWidthRatio * rotatedBitmap.getHeight();

            if (Globalvar.DEBUG) {
                Log.v("setCam.squareWidth", squareWidth + "");
            }
            Bitmap cutToSquare = Bitmap.createBitmap(rotatedBitmap, 0, (int) cutLength, rotatedBitmap.getWidth(), (int) squareWidth);
            // A crop that isn't square is stretched so both sides equal its longer side. A
            // 3000x2700 crop becomes 3000x3000; an already square crop is only copied.
            Bitmap bitmapImageCapEdit = Bitmap.createScaledBitmap(cutToSquare, cutToSquare.getWidth(), cutToSquare.getHeight(), true);
            if (cutToSquare.getWidth() > cutToSquare.getHeight()) {
                bitmapImageCapEdit = Bitmap.createScaledBitmap(cutToSquare, cutToSquare.getWidth(), cutToSquare.getWidth(), true);
                if (Globalvar.DEBUG) {
                    Log.v("setCam.type", "cutToSquare.getWidth() > cutToSquare.getHeight()");
                }
            } else if (cutToSquare.getHeight() > cutToSquare.getWidth()) {
                bitmapImageCapEdit = Bitmap.createScaledBitmap(cutToSquare, cutToSquare.getHeight(), cutToSquare.getHeight(), true);
                if (Globalvar.DEBUG) {
                    Log.v("setCam.type", "cutToSquare.getHeight() > cutToSquare.getWidth()");
                }
            }

            if (Globalvar.DEBUG) {
                Log.v("setCam.space", " ");
            }

            if (Globalvar.DEBUG) {
                Log.v("setCam.space", " ");
            }

            // The square is stored, edit mode is switched on and init rebuilds the screen around
            // it; the capture flag is cleared only after that has returned.
            bitmapImageCap = bitmapImageCapEdit;
            isEdit = true;
            isSnap = true;
            init();

            isTakingPicture = false;
        }
    };
}
