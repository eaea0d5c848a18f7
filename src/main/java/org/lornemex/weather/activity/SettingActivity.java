/*
 * Settings screen where the user picks a temperature unit (two choices), a wind unit (four
 * choices) and whether daily notification is on. Each choice is a row of tappable layouts: the
 * picked one gets Globalvar.onColor and the others offColor. onCreate records the current units,
 * paints the rows from Globalvar and shows the morning and evening notification summaries. onClick
 * writes each choice both to Globalvar and to the database through Globalvar.mDbHelper, and
 * tapping a morning or evening row opens NotificationSettingActivity. Leaving returns RESULT_OK
 * with a "renewStatus" extra that is true when either unit changed since the screen opened.
 */
package org.lornemex.weather.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;

import org.lornemex.weather.Global.GlobalFunction;
import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.R;
import org.lornemex.weather.function.TextViewWithFont;
import org.lornemex.weather.object.LocationItem;

public class SettingActivity extends Activity implements View.OnClickListener {
    RelativeLayout fButton, cButton;
    RelativeLayout mphButton, kmhButton, msButton, knotsButton;
    RelativeLayout onButton, offButton;
    LinearLayout morningButton, eveningButton;
    TextViewWithFont fText, cText, mphText, kmhText, msText, knotsText,
            onText, offText, setting_text, temp, wind, morningText, eveningText;
    // Units at the time the screen was opened, compared on exit to detect a change
    public static int unit_temp = 1;
    public static int unit_wind = 1;
    /**
     * Summary texts built by setNotificationText, shaped like "07:30AM, 2 " followed by the
     * localized locations word and ">".
     */
    String morningString, eveningString;
    /**
     * Number of enabled entries per notification slot: saved locations plus the current-location
     * entry, recounted on each setNotificationText call.
     */
    int morningCount, eveningCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Both colors must be loaded before the setBackgroundColor calls below read
        // Globalvar.onColor and offColor.
        Globalvar.setOnColor(this);
        Globalvar.setOffColor(this);
        setting_text = (TextViewWithFont) findViewById(R.id.setting_text);
        temp = (TextViewWithFont) findViewById(R.id.temp);
        wind = (TextViewWithFont) findViewById(R.id.wind);
        setting_text.setTypeface(Globalvar.typefaceBold);

        fButton = (RelativeLayout) findViewById(R.id.fButton);
        cButton = (RelativeLayout) findViewById(R.id.cButton);
        mphButton = (RelativeLayout) findViewById(R.id.mphButton);
        kmhButton = (RelativeLayout) findViewById(R.id.kmhButton);
        msButton = (RelativeLayout) findViewById(R.id.msButton);
        knotsButton = (RelativeLayout) findViewById(R.id.knotsButton);
        onButton = (RelativeLayout) findViewById(R.id.onButton);
        offButton = (RelativeLayout) findViewById(R.id.offButton);
        fText = (TextViewWithFont) findViewById(R.id.fText);
        cText = (TextViewWithFont) findViewById(R.id.cText);
        mphText = (TextViewWithFont) findViewById(R.id.mphText);
        kmhText = (TextViewWithFont) findViewById(R.id.kmhText);
        msText = (TextViewWithFont) findViewById(R.id.msText);
        knotsText = (TextViewWithFont) findViewById(R.id.knotsText);
        onText = (TextViewWithFont) findViewById(R.id.onText);
        offText = (TextViewWithFont) findViewById(R.id.offText);
        morningButton = (LinearLayout) findViewById(R.id.morningButton);
        eveningButton = (LinearLayout) findViewById(R.id.eveningButton);
        eveningText = (TextViewWithFont) findViewById(R.id.eveningText);
        morningText = (TextViewWithFont) findViewById(R.id.morningText);


        // Runs after morningText and eveningText are looked up, because it writes straight into
        // them.
        setNotificationText();
        fButton.setOnClickListener(this);
        cButton.setOnClickListener(this);
        mphButton.setOnClickListener(this);
        kmhButton.setOnClickListener(this);
        msButton.setOnClickListener(this);
        knotsButton.setOnClickListener(this);
        onButton.setOnClickListener(this);
        offButton.setOnClickListener(this);
        morningButton.setOnClickListener(this);
        eveningButton.setOnClickListener(this);

        // The snapshot is taken before any click can change the Globalvar units; finishIntent
        // compares against it to decide renewStatus.
        unit_temp = Globalvar.unit_temp;
        unit_wind = Globalvar.unit_wind;

        // All rows are cleared first so only the stored choice is highlighted; a stored code
        // outside the listed values leaves that row with nothing highlighted.
        setAllToOffRow1();
        setAllToOffRow2();
        setAllToOffRow3();
        if (Globalvar.unit_temp == 1) {

            fButton.setBackgroundColor(Globalvar.onColor);
        } else if (Globalvar.unit_temp == 2) {
            cButton.setBackgroundColor(Globalvar.onColor);
        }
        if (Globalvar.unit_wind == 1) {
            mphButton.setBackgroundColor(Globalvar.onColor);
        } else if (Globalvar.unit_wind == 2) {
            kmhButton.setBackgroundColor(Globalvar.onColor);
        } else if (Globalvar.unit_wind == 3) {
            msButton.setBackgroundColor(Globalvar.onColor);
        } else if (Globalvar.unit_wind == 4) {
            knotsButton.setBackgroundColor(Globalvar.onColor);
        }
        if (Globalvar.daily_notification == 1) {
            onButton.setBackgroundColor(Globalvar.onColor);
        } else if (Globalvar.daily_notification == 0) {
            offButton.setBackgroundColor(Globalvar.onColor);
        }

        // The title text acts as a back control, so it goes through the same onBackPressed and
        // finishIntent path as the hardware back key.
        setting_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

    }

    /**
     * Counts the saved locations whose notify_morning or notify_evening is nonzero, adds one per
     * slot if the matching current-location flag is set, and formats each slot's time with
     * "HH:mm". Example: two saved locations with morning on, current_morning set and a 07:30
     * morning time give "07:30AM, 3 " plus the plural string and ">". A count of 0 or 1 uses the
     * singular string.
     */
    public void setNotificationText() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // The counters are reset because this method runs again after NotificationSettingActivity
        // returns, and leftover totals would add to the new ones.
        morningCount = 0;
        eveningCount = 0;
        for (int i = 0; i < Globalvar.locationItemArrayList.size(); i++) {
            LocationItem locationItem = Globalvar.locationItemArrayList.get(i);
            if (locationItem.notify_morning != 0) {
                morningCount++;
                if (Globalvar.DEBUG) Log.v("morningCount", locationItem.city);
            }
            if (locationItem.notify_evening != 0) {
                eveningCount++;
                if (Globalvar.DEBUG) Log.v("eveningCount", locationItem.city);
            }
        }
        if (Globalvar.current_morning != 0) {
            morningCount++;
            if (Globalvar.DEBUG) Log.v("morningCount", "current");
        }
        if (Globalvar.current_evening != 0) {
            eveningCount++;
            if (Globalvar.DEBUG) Log.v("eveningCount", "current");
        }
        morningString = sdf.format(Globalvar.notify_morning) + "AM, " + morningCount + " ";
        if (morningCount > 1)
            morningString += getResources().getString(R.string.locations) + ">";
        else
            morningString += getResources().getString(R.string.location) + ">";

        eveningString = sdf.format(Globalvar.notify_evening) + "PM, " + eveningCount + " ";
        if (eveningCount > 1)
            eveningString += getResources().getString(R.string.locations) + ">";
        else
            eveningString += getResources().getString(R.string.location) + ">";

        morningText.setText(morningString);
        eveningText.setText(eveningString);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Compares the units recorded in onCreate with the current Globalvar values. For example,
     * switching wind from code 1 to code 4 sends renewStatus true. Changing only the notification
     * settings leaves it false.
     */
    public void finishIntent() {
        boolean renewStatus = false;
        if (unit_temp != Globalvar.unit_temp || unit_wind != Globalvar.unit_wind)
            renewStatus = true;

        Intent resultIntent = new Intent();
        resultIntent.putExtra("renewStatus", renewStatus);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Sends only the first back-key event (repeat count 0) to onBackPressed on SDK levels above
     * ECLAIR, so holding the key does not run finishIntent again. Other keys fall through to the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            this.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so backing out finishes through finishIntent, which
        // sets the result before calling finish.
        finishIntent();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // By the time the window gains focus the views have been laid out, so temp reports its
        // real width. Giving wind the same width lines up the two unit rows.
        int max_width = temp.getWidth();

        ViewGroup.LayoutParams params = wind.getLayoutParams();
        params.width = max_width;
        wind.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Each unit button clears its row, highlights itself, updates Globalvar and then stores
        // the new code. Temperature uses 1 for fButton and 2 for cButton. Wind uses 1 to 4 for the
        // mph, kmh, ms and knots buttons, in that order.
        switch (v.getId()) {

            case R.id.fButton:
                setAllToOffRow1();
                fButton.setBackgroundColor(Globalvar.onColor);
                Globalvar.unit_temp = 1;
                setTemp(1);
                break;
            case R.id.cButton:
                setAllToOffRow1();
                cButton.setBackgroundColor(Globalvar.onColor);
                Globalvar.unit_temp = 2;
                setTemp(2);
                break;

            case R.id.mphButton:
                setAllToOffRow2();
                mphButton.setBackgroundColor(Globalvar.onColor);
                Globalvar.unit_wind = 1;
                setWind(1);
                break;
            case R.id.kmhButton:
                setAllToOffRow2();
                kmhButton.setBackgroundColor(Globalvar.onColor);
                Globalvar.unit_wind = 2;
                setWind(2);
                break;
            case R.id.msButton:
                setAllToOffRow2();
                msButton.setBackgroundColor(Globalvar.onColor);
                Globalvar.unit_wind = 3;
                setWind(3);
                break;
            case R.id.knotsButton:
                setAllToOffRow2();
                knotsButton.setBackgroundColor(Globalvar.onColor);
                Globalvar.unit_wind = 4;
                setWind(4);
                break;
            // After daily_notification changes, setNotificationPending is called so that
            // scheduling follows the new on or off value.
            case R.id.onButton:
                setAllToOffRow3();
                onButton.setBackgroundColor(Globalvar.onColor);
                Globalvar.daily_notification = 1;
                setNotification(1);
                GlobalFunction.setNotificationPending(this);
                break;
            case R.id.offButton:
                setAllToOffRow3();
                offButton.setBackgroundColor(Globalvar.onColor);
                Globalvar.daily_notification = 0;
                setNotification(0);
                GlobalFunction.setNotificationPending(this);
                break;

            // Both slots open the same screen and are told apart by the isMorning extra. They
            // share request code 600, which onActivityResult handles.
            case R.id.morningButton:
                final Intent intent_morning = new Intent(this, NotificationSettingActivity.class);
                intent_morning.putExtra("isMorning", true);
                startActivityForResult(intent_morning, 600);
                break;
            case R.id.eveningButton:
                final Intent intent_evening = new Intent(this, NotificationSettingActivity.class);
                intent_evening.putExtra("isMorning", false);
                startActivityForResult(intent_evening, 600);
                break;
        }
    }

    /**
     * The row helpers only reset colors; each click case paints its own button afterwards, so the
     * order of these two steps matters.
     */
    public void setAllToOffRow1() {
        fButton.setBackgroundColor(Globalvar.offColor);
        cButton.setBackgroundColor(Globalvar.offColor);
    }

    public void setAllToOffRow2() {
        mphButton.setBackgroundColor(Globalvar.offColor);
        kmhButton.setBackgroundColor(Globalvar.offColor);
        msButton.setBackgroundColor(Globalvar.offColor);
        knotsButton.setBackgroundColor(Globalvar.offColor);
    }

    public void setAllToOffRow3() {
        onButton.setBackgroundColor(Globalvar.offColor);
        offButton.setBackgroundColor(Globalvar.offColor);
    }


    /**
     * Each setter opens the helper for writing, stores one value and closes it, so the database is
     * open only for that single write. Globalvar.mDbHelper must already be created before this
     * runs.
     */
    public void setTemp(int temp) {
        Globalvar.mDbHelper.open("write");
        Globalvar.mDbHelper.setTempSetting(temp);
        Globalvar.mDbHelper.close();
    }

    public void setWind(int wind) {
        Globalvar.mDbHelper.open("write");
        Globalvar.mDbHelper.setWindSetting(wind);
        Globalvar.mDbHelper.close();
    }

    public void setNotification(int status) {
        Globalvar.mDbHelper.open("write");
        Globalvar.mDbHelper.setNotificationSetting(status);
        Globalvar.mDbHelper.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 600:
                if (resultCode == RESULT_OK) {
                    setNotificationText();
                }
                break;
        }

    }
}
