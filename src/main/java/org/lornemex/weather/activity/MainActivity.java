/*
 * Runs the main screen of a weather app: a drawer of saved places beside a two-page pager, with a
 * toolbar clock, screenshot sharing and handling of results from child screens. onCreate builds
 * the views, fills shared state in Globalvar, starts a clock tick and calls setDrawer. setDrawer
 * maps entries of Globalvar.weatherItemArrayList onto drawer rows and writes their names back to
 * the location table through updateLocationTable. Drawer clicks and activity results refresh the
 * weather fragment held by the pager adapter, and each request code ties a started screen to its
 * branch in onActivityResult. setToolbarShare and the 900 result branch work as a pair around one
 * image file.
 */
package org.lornemex.weather.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.R;
import org.lornemex.weather.adapter.PagerAdapter;
import org.lornemex.weather.fragment.CameraFragment;
import org.lornemex.weather.function.CustomViewPager;
import org.lornemex.weather.model.GetJSONFromServer;
import org.lornemex.weather.object.LocationItem;
import org.lornemex.weather.object.WeatherItem;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity {

    /**
     * Pager whose swiping can be switched off; it is also stored as Globalvar.viewPager, which
     * onBackPressed reads.
     */
    CustomViewPager viewPager;
    DrawerLayout mDrawerLayout;
    PagerAdapter adapter;
    ImageView toolbarNav;

    /**
     * Screenshot written by setToolbarShare, kept so that the 900 result branch can delete it once
     * the share chooser returns.
     */
    public File fileCap;

    ActionBarDrawerToggle mDrawerToggle;
    Context mContext;

    TextView tv_location, tv_edit_location, tv_current_location, tv_location1, tv_location2,
            tv_location3, tv_setting, tv_about;
    RelativeLayout current_location, location1, location2, location3, setting_row, about_row, edit_location;
    RelativeLayout left_drawer;
    ImageView toolbar_share;

    /**
     * Set by the first back press on page 0 and cleared by a 3000 ms timer; a second press while
     * it is true ends the process.
     */
    private Boolean exit = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the font library apply fontPath attributes as views are
        // inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default font is set before the layout is inflated, so the layout takes it too.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/miso.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_main);

        // The banner opens a fixed web address in whatever app handles ACTION_VIEW for it.
        ImageView yahoo_banner = (ImageView) findViewById(R.id.yahoo_banner);
        yahoo_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://hk.yahoo.com/?p=us");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        mContext = this;

        // The sticker map and id list are replaced with empty ones on every create, so each new
        // instance starts with none.
        Globalvar.stickerImageViewMap = new HashMap<>();
        Globalvar.stickerImageViewMapId = new ArrayList<>();
        Globalvar.display = getWindowManager().getDefaultDisplay();

        // The typefaces are set here because the toolbar and drawer labels below read them.
        Globalvar.setTypefaceRegular(mContext);
        Globalvar.setTypefaceBold(mContext);
        Globalvar.setTypefaceLight(mContext);

        // Include toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        final TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_name);
        toolbarTitle.setTypeface(Globalvar.typefaceRegular);
        final TextView toolbarAddress = (TextView) toolbar.findViewById(R.id.toolbar_address);
        toolbarAddress.setTypeface(Globalvar.typefaceRegular);

        // Whether the device reports a camera feature is passed on to the pager adapter.
        boolean hasCamera = hasCamera(mContext);

        // Get some reference
        toolbar_share = (ImageView) toolbar.findViewById(R.id.toolbar_share);
        toolbar_share.setVisibility(View.GONE);

        // Set left drawer width
        left_drawer = (RelativeLayout) findViewById(R.id.left_drawer);
        // The drawer is stretched to the full display width, so when open it covers the whole
        // screen.
        Display display = getWindowManager().getDefaultDisplay();
        ViewGroup.LayoutParams layoutParams = left_drawer.getLayoutParams();
        layoutParams.width = display.getWidth();
        left_drawer.setLayoutParams(layoutParams);

        toolbarNav = (ImageView) toolbar.findViewById(R.id.toolbar_nav);

        toolbar_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setToolbarShare();
            }
        });

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Opening is done by the toolbar nav image below, which calls openDrawer directly.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
            }
        };

        // Prepare for ViewPager
        viewPager = (CustomViewPager) findViewById(R.id.pager);
        // The adapter gets the toolbar and the camera flag; its weatherFragment and cameraFragment
        // fields are read later by the drawer, result and share code.
        adapter = new PagerAdapter(getSupportFragmentManager(), this, hasCamera, toolbar);
        Globalvar.viewPager = viewPager;
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 shows the toolbar and allows both the drawer and swiping. Page 1 hides
                // the toolbar, closes and locks the drawer and turns swiping off, and back presses
                // there go to the camera fragment.
                if (position == 0) {
                    toolbar.setVisibility(View.VISIBLE);
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    viewPager.setPagingEnabled(true);
                } else if (position == 1) {
                    toolbar.setVisibility(View.GONE);
                    mDrawerLayout.closeDrawers();
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    viewPager.setPagingEnabled(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Page 0 is the start page; with DEBUG on, the pager jumps straight to page 1.
        viewPager.setCurrentItem(0);
        if (Globalvar.DEBUG) {
            viewPager.setCurrentItem(1);
        }


        toolbarNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // Prepare for updating time
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // Example: at five past three in the afternoon the title reads
                                // "03:05 PM" followed by the zone abbreviation; the English locale
                                // keeps the AM/PM marker in English.
                                SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa z", Locale.ENGLISH);
                                // Globalvar.current is replaced with a fresh Calendar on every
                                // tick.
                                Globalvar.current = Calendar.getInstance();
                                toolbarTitle.setText(formatter.format(Globalvar.current.getTime()));

                                // If the weather list is null, empty or shorter than currentItem,
                                // the exception is swallowed and the address keeps its previous
                                // text.
                                try {
                                    toolbarAddress.setText(Globalvar.weatherItemArrayList.get(Globalvar.currentItem).locationCity);
                                } catch (Exception e) {

                                }

                                // The tick reposts itself every 1000 ms on the main looper until
                                // this activity is destroyed. The outer thread only hands this work
                                // to the UI thread.
                                if (!getSupportFragmentManager().isDestroyed()) new Handler().postDelayed(this, 1000);
                            }
                        });
                    }
                });
            }
        });
        thread.start();

        // Prepare for Configure left drawer
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_edit_location = (TextView) findViewById(R.id.tv_edit_location);
        tv_current_location = (TextView) findViewById(R.id.tv_current_location);
        tv_location1 = (TextView) findViewById(R.id.tv_location1);
        tv_location2 = (TextView) findViewById(R.id.tv_location2);
        tv_location3 = (TextView) findViewById(R.id.tv_location3);
        tv_setting = (TextView) findViewById(R.id.tv_setting);
        tv_about = (TextView) findViewById(R.id.tv_about);
        tv_location.setTypeface(Globalvar.typefaceBold);
        tv_setting.setTypeface(Globalvar.typefaceBold);
        tv_about.setTypeface(Globalvar.typefaceBold);
        tv_edit_location.setTypeface(Globalvar.typefaceRegular);
        tv_current_location.setTypeface(Globalvar.typefaceRegular);
        tv_location1.setTypeface(Globalvar.typefaceRegular);
        tv_location2.setTypeface(Globalvar.typefaceRegular);
        tv_location3.setTypeface(Globalvar.typefaceRegular);

        edit_location = (RelativeLayout) findViewById(R.id.edit_location);
        current_location = (RelativeLayout) findViewById(R.id.current_location);
        location1 = (RelativeLayout) findViewById(R.id.location1);
        location2 = (RelativeLayout) findViewById(R.id.location2);
        location3 = (RelativeLayout) findViewById(R.id.location3);
        setting_row = (RelativeLayout) findViewById(R.id.setting_row);
        about_row = (RelativeLayout) findViewById(R.id.about_row);

        setting_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentToSetting = new Intent(mContext, SettingActivity.class);
                // 000 is an octal literal equal to 0; it matches case 000 in onActivityResult.
                startActivityForResult(intentToSetting, 000);
            }
        });

        about_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentToAbout = new Intent(mContext, AboutActivity.class);
                startActivity(intentToAbout);
            }
        });

        // setDrawer runs after all the row views are found, since it reads those fields.
        setDrawer();

    }

    /**
     * Hides all four place rows, then shows one row per weather entry. When a position is known
     * (both coordinates non-zero), weather index 0 goes to the current-location row and indices 1
     * to 3 go to rows 1 to 3. Otherwise indices 0 to 2 go to rows 1 to 3. Either way, rows 1 to 3
     * write back to location table positions 0 to 2. Example: with a known position and three
     * entries, the current row and rows 1 and 2 show, and table positions 0 and 1 are updated.
     */
    public void setDrawer() {
        try {

            // The edit row starts EditLocationActivity with request 300, and an OK result from it
            // starts a server fetch.
            edit_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentToEdit = new Intent(mContext, EditLocationActivity.class);
                    startActivityForResult(intentToEdit, 300);
                }
            });

            // All rows are hidden first, so a rebuild with a shorter list leaves no stale rows
            // showing.
            current_location.setVisibility(View.GONE);
            location1.setVisibility(View.GONE);
            location2.setVisibility(View.GONE);
            location3.setVisibility(View.GONE);

            int locationSize = Globalvar.weatherItemArrayList.size();
            if (Globalvar.DEBUG) {
                Log.v("Drawer.location.size", "" + locationSize);
            }

            // A coordinate of exactly 0.00 counts as no known position.
            if (Globalvar.currentLng != 0.00 && Globalvar.currentLat != 0.00) {
                if (locationSize > 0) {
                    // The current-location row keeps its layout text; only its click target,
                    // weather index 0, is set.
                    current_location.setVisibility(View.VISIBLE);
                    setDrawerLayoutClick(current_location, 0);
                    if (Globalvar.DEBUG) {
                        Log.v("Drawer.location.vis", "1-1");
                    }
                }
                if (locationSize > 1) {
                    location1.setVisibility(View.VISIBLE);
                    tv_location1.setText(Globalvar.weatherItemArrayList.get(1).locationCity);
                    setDrawerLayoutClick(location1, 1);
                    updateLocationTable(0, 1);
                    if (Globalvar.DEBUG) {
                        Log.v("Drawer.location.vis", "1-2");
                    }
                }
                if (locationSize > 2) {
                    location2.setVisibility(View.VISIBLE);
                    tv_location2.setText(Globalvar.weatherItemArrayList.get(2).locationCity);
                    setDrawerLayoutClick(location2, 2);
                    updateLocationTable(1, 2);
                    if (Globalvar.DEBUG) {
                        Log.v("Drawer.location.vis", "1-3");
                    }
                }
                if (locationSize > 3) {
                    location3.setVisibility(View.VISIBLE);
                    tv_location3.setText(Globalvar.weatherItemArrayList.get(3).locationCity);
                    setDrawerLayoutClick(location3, 3);
                    updateLocationTable(2, 3);
                    if (Globalvar.DEBUG) {
                        Log.v("Drawer.location.vis", "1-4");
                    }
                }
            } else {
                if (locationSize > 0) {
                    location1.setVisibility(View.VISIBLE);
                    tv_location1.setText(Globalvar.weatherItemArrayList.get(0).locationCity);
                    setDrawerLayoutClick(location1, 0);
                    updateLocationTable(0, 0);
                    if (Globalvar.DEBUG) {
                        Log.v("Drawer.location.vis", "2-1");
                    }
                }
                if (locationSize > 1) {
                    location2.setVisibility(View.VISIBLE);
                    tv_location2.setText(Globalvar.weatherItemArrayList.get(1).locationCity);
                    setDrawerLayoutClick(location2, 1);
                    updateLocationTable(1, 1);
                    if (Globalvar.DEBUG) {
                        Log.v("Drawer.location.vis", "2-2");
                    }
                }
                if (locationSize > 2) {
                    location3.setVisibility(View.VISIBLE);
                    tv_location3.setText(Globalvar.weatherItemArrayList.get(2).locationCity);
                    setDrawerLayoutClick(location3, 2);
                    updateLocationTable(2, 2);
                    if (Globalvar.DEBUG) {
                        Log.v("Drawer.location.vis", "2-3");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception above stops the remaining rows, and its message is logged only in
            // DEBUG.
            try {
                if (Globalvar.DEBUG) {
                    Log.v("AllError", e.getMessage());
                }
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Copies city, region, country and coordinates from the weather entry into the stored location
     * at positionLocation and saves that location under its woeid. The helper is opened for
     * writing and closed around the single edit. An index past the end of either list throws to
     * the caller, and setDrawer catches it.
     */
    public void updateLocationTable(int positionLocation, int positionWeather) {
        LocationItem locationItem = Globalvar.locationItemArrayList.get(positionLocation);
        WeatherItem weatherItem = Globalvar.weatherItemArrayList.get(positionWeather);

        locationItem.city = weatherItem.locationCity;
        locationItem.region = weatherItem.locationRegion;
        locationItem.country = weatherItem.locationCountry;
        locationItem.lat = weatherItem.itemLat;
        locationItem.lng = weatherItem.itemLng;

        Globalvar.mDbHelper.open("write");
        Globalvar.mDbHelper.editLocation(locationItem.woeid, locationItem);
        Globalvar.mDbHelper.close();
    }

    /**
     * Clicking a row makes its weather index the current item, copies its place names into the
     * globals, rebuilds the weather list and takes its day or night colour before closing the
     * drawer.
     */
    public void setDrawerLayoutClick(RelativeLayout relativeLayout, final int position) {
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clock tick reads currentItem for the toolbar address, so the address follows
                // the new row within about a second.
                Globalvar.currentItem = position;
                WeatherItem weatherItem = Globalvar.weatherItemArrayList.get(Globalvar.currentItem);
                Globalvar.currentCity = weatherItem.locationCity;
                Globalvar.currentRegion = weatherItem.locationRegion;
                Globalvar.currentCountry = weatherItem.locationCountry;
                adapter.weatherFragment.setNewAdapter();
                adapter.weatherFragment.checkNight();
                mDrawerLayout.closeDrawers();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Globalvar.DEBUG) {
            Log.v("onActivityResult", "data =  " + data);
        }
        if (Globalvar.DEBUG) {
            Log.v("onActivityResult", "requestCode =  " + requestCode);
        }
        if (Globalvar.DEBUG) {
            Log.v("onActivityResult", "resultCode =  " + resultCode);
        }

        switch (requestCode) {
            // Settings result: only an OK result with renewStatus true rebuilds the weather list
            // and closes the drawer.
            case 000:

                if (resultCode == RESULT_OK) {

                    boolean renewStatus = false;
                    renewStatus = data.getBooleanExtra("renewStatus", renewStatus);
                    if (renewStatus) {
                        adapter.weatherFragment.setNewAdapter();
                        mDrawerLayout.closeDrawers();
                    }
                    if (Globalvar.DEBUG) {
                        Log.v("renewStatus", "" + renewStatus);
                    }

                }

                break;

            case 200:

                // Picked-image result: the result code is not checked, and null data or a null URI
                // is skipped. The loaded bitmap is given to the camera fragment, and edit mode is
                // set before init runs.
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        try {
                            final Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                            adapter.cameraFragment.bitmapImageCap = bitmap;
                            CameraFragment.isEdit = true;
                            adapter.cameraFragment.init();
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (Globalvar.DEBUG) {
                                Log.v("onActivityResult", "200 Error = " + e.getMessage());
                            }
                        }
                    } else {
                        if (Globalvar.DEBUG) {
                            Log.v("onActivityResult200", "uri = null");
                        }
                    }
                }

                break;

            case 300:

                // Edit-location result: an OK result starts a GetJSONFromServer task with the
                // weather fragment.
                if (resultCode == RESULT_OK) {
                    GetJSONFromServer getJSONFromServer = new GetJSONFromServer(mContext, true, adapter.weatherFragment);
                    getJSONFromServer.execute();
                }

                break;

            case 800:

                // The camera fragment's file is deleted whatever the result code, and Log.v here
                // is not guarded by DEBUG.
                final File file = adapter.cameraFragment.file;
                try {
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    Log.v("AllError", e.getMessage());
                }

                break;

            case 900:

                // Return from the share chooser: this branch restores what setToolbarShare hid and
                // deletes the screenshot, whatever the result code.
                adapter.weatherFragment.viewAdapter.getView(0, null, null).findViewById(R.id.camera).setVisibility(View.VISIBLE);
                toolbar_share.setVisibility(View.VISIBLE);
                toolbarNav.setVisibility(View.VISIBLE);

                try {
                    if (fileCap.exists()) {
                        fileCap.delete();
                    }
                } catch (Exception e) {
                    Log.v("AllError", e.getMessage());
                }

                break;

        }

    }

    public boolean hasCamera(Context context) {
        // True when the package manager reports the camera system feature.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    @Override
    public void onBackPressed() {

        // Back closes an open drawer first. On page 0, two presses within 3000 ms kill the process
        // rather than finishing the activity. On any other page, the press goes to the camera
        // fragment.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawers();
        } else {
            if (Globalvar.viewPager.getCurrentItem() == 0) {

                if (exit == true) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    Toast.makeText(this, "Press back again to exit.", Toast.LENGTH_SHORT).show();
                    exit = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exit = false;
                        }
                    }, 3000);
                }

            } else {
                adapter.cameraFragment.onBackPressed();
            }


        }
    }

    /**
     * Shares a screenshot of content_frame taken once the weather list shows only its first row.
     * It scrolls the list to row 0, and while the last visible position is not 0 it tries again
     * every 500 ms. When it is 0, the camera icon and the share and nav images are hidden so they
     * stay out of the image. The image is then saved as a PNG on external storage and offered
     * through a chooser with request 900.
     */
    public void setToolbarShare() {
        // getView is called with no convertView and no parent, so which view is hidden depends on
        // the adapter; case 900 makes it visible again.
        adapter.weatherFragment.viewAdapter.getView(0, null, null).findViewById(R.id.camera).setVisibility(View.INVISIBLE);
        final FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
        adapter.weatherFragment.my_listview.setSelection(0);
        int position = adapter.weatherFragment.my_listview.getLastVisiblePosition();

        if (position == 0) {
            toolbar_share.setVisibility(View.INVISIBLE);
            toolbarNav.setVisibility(View.INVISIBLE);

            // The bitmap matches the frame's current size; ARGB_8888 takes 4 bytes per pixel, so a
            // 1080 by 1920 frame needs 8,294,400 bytes, about 8.3 MB.
            Bitmap bitmap = Bitmap.createBitmap(content_frame.getWidth(),
                    content_frame.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            content_frame.draw(canvas);

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);


            File sdCard = Environment.getExternalStorageDirectory();
            // The folder and file names are fixed, so each share overwrites the previous
            // screenshot.
            File dir = new File(sdCard.getAbsolutePath() + "/FolderName");
            dir.mkdirs();
            fileCap = new File(dir, "FileName.png");

            try {
                fileCap.createNewFile();
                FileOutputStream fo = new FileOutputStream(fileCap);
                try {
                    fo.write(bytes.toByteArray());
                    fo.flush();
                } finally {
                    fo.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // getUriForFile needs a FileProvider registered under the authority packageName +
            // ".provider" whose paths cover this folder; otherwise it throws.
            Uri photoURI = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", fileCap);
            share.putExtra(Intent.EXTRA_STREAM, photoURI);
            startActivityForResult(Intent.createChooser(share, "Share Image"), 900);

            // deleteOnExit is only a fallback, since the 900 branch deletes the file when the
            // chooser returns.
            fileCap.deleteOnExit();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setToolbarShare();
                }
            }, 500);
        }
    }
}
