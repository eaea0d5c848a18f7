/*
 * Lets the user edit one notification slot, morning or evening as chosen by the "isMorning" extra:
 * its time of day, its on/off "current" flag, and the saved location list shown through
 * NotifyAdapter together with the slot flag. onCreate binds the views and reads the extra, then
 * init renders the time label, the on/off highlight and the list, and wires the buttons. The time
 * dialog and the on/off buttons first write into shared Globalvar fields and then persist them
 * through Globalvar.mDbHelper, with each call bracketed by open and close. A confirmed time also
 * triggers GlobalFunction.setNotificationPending and a fresh init. Back, from the key or the
 * setting_back view, finishes with RESULT_OK and an empty result intent.
 */
package org.lornemex.weather.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.lornemex.weather.Global.GlobalFunction;
import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.R;
import org.lornemex.weather.adapter.NotifyAdapter;
import org.lornemex.weather.function.NumberPicker;
import org.lornemex.weather.function.TextViewWithFont;

public class NotificationSettingActivity extends Activity implements  View.OnClickListener{

    Context mContext = this;

    TextViewWithFont setting_back;
    ListView location_list;
    RelativeLayout timeButton;
    RelativeLayout currentOnButton;
    RelativeLayout currentOffButton;
    TextViewWithFont timeText;
    SimpleDateFormat simpleDateFormat;

    boolean isMorning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);

        setting_back = (TextViewWithFont) findViewById(R.id.setting_back);
        setting_back.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setting_back.setTypeface(Globalvar.typefaceBold);

        Intent getintent = getIntent();
        // Without extras, or without this key, isMorning keeps its default of false, so the screen
        // edits the evening slot.
        if(getintent.getExtras() != null){
            isMorning = getintent.getBooleanExtra("isMorning",isMorning);
        }

        location_list = (ListView)findViewById(R.id.location_list);

        timeButton = (RelativeLayout) findViewById(R.id.timeButton);
        currentOnButton = (RelativeLayout) findViewById(R.id.currentOnButton);
        currentOffButton = (RelativeLayout) findViewById(R.id.currentOffButton);
        timeText = (TextViewWithFont) findViewById(R.id.timeText);

        init();
    }

    public void init(){
        // Created anew on every init; the confirm handler in setTimeDialog also parses with it, so
        // init must run before the dialog can open, which onCreate ensures.
        simpleDateFormat = new SimpleDateFormat("HH:mm");
        if(isMorning){
            // Shows the stored time in 24-hour "HH:mm" form with a fixed suffix per slot, so a
            // morning time of 07:30 renders as "07:30AM".
            timeText.setText(simpleDateFormat.format( Globalvar.notify_morning) + "AM");
            // Both branches pass the same pair; setBackGround itself picks the morning or evening
            // flag.
            setBackGround(currentOnButton,currentOffButton);
        } else {
            timeText.setText(simpleDateFormat.format( Globalvar.notify_evening) + "PM");
            setBackGround(currentOnButton,currentOffButton);
        }

        currentOnButton.setOnClickListener(this);
        currentOffButton.setOnClickListener(this);

        // Detaches the previous adapter before a new one is built, because init runs again after
        // each confirmed time change.
        location_list.setAdapter(null);

        NotifyAdapter notifyAdapter = new NotifyAdapter(NotificationSettingActivity.this,Globalvar.locationItemArrayList, isMorning);
        location_list.setAdapter(notifyAdapter);

        timeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                setTimeDialog();
            }
        });
    }

    /**
     * Opens a non-cancelable dialog whose hour and minute pickers are seeded from the stored slot
     * time; only the cancel and confirm buttons close it.
     */
    public void setTimeDialog(){
        final Dialog dialog = new Dialog(mContext,R.style.DialogTheme);
        dialog.setContentView(R.layout.timedialog);
        dialog.setCancelable(false);

        final NumberPicker hour;
        final NumberPicker minute;
        Button cancel;
        Button confirm;

        int timeHour;
        int timeMinute;

        if(isMorning){
            timeHour = Globalvar.notify_morning.getHours();
            timeMinute = Globalvar.notify_morning.getMinutes();
        } else {
            timeHour = Globalvar.notify_evening.getHours();
            timeMinute = Globalvar.notify_evening.getMinutes();
        }

        hour = (NumberPicker) dialog.findViewById(R.id.hour);
        minute = (NumberPicker) dialog.findViewById(R.id.minute);
        cancel = (Button) dialog.findViewById(R.id.cancel);
        confirm = (Button) dialog.findViewById(R.id.confirm);

        // Hour labels are zero-padded to two digits, with index i holding the label for i+1, so
        // index 0 is "01" and index 11 is "12".
        String array[] = new String[12];

        for(int i=0;i<array.length;i++){
            if(i+1<10)
                array[i] = "0" + Integer.toString(i+1);
            else
                array[i] = Integer.toString(i+1);
        }

        hour.setMaxValue(12);
        hour.setMinValue(1);
        hour.setValue(timeHour);
        hour.setDisplayedValues(array);
        hour.setWrapSelectorWheel(true);
        hour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Minute labels run from "00" to "59", with index i holding the padded form of i.
        array = new String[60];
        for(int i=0;i<array.length;i++){
            if(i<10)
                array[i] = "0" + Integer.toString(i);
            else
                array[i] = Integer.toString(i);
        }


        minute.setMaxValue(59);
        minute.setMinValue(0);
        minute.setValue(timeMinute);
        minute.setDisplayedValues(array);
        minute.setWrapSelectorWheel(true);
        minute.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds text such as "7:5" from the picker values; parsing with "HH:mm" does not
                // require zero padding, so this yields 07:05. On a ParseException the stored time
                // stays as it was, and the rest of the handler still runs.
                if(isMorning){
                    try {
                        Globalvar.notify_morning = simpleDateFormat.parse(hour.getValue()+":"+minute.getValue());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Globalvar.notify_evening = simpleDateFormat.parse(hour.getValue()+":"+minute.getValue());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Persist first, then reschedule through setNotificationPending, then let init
                // re-read Globalvar to refresh the label and the list.
                setNotifyTime();

                GlobalFunction.setNotificationPending(mContext);

                init();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Writes the current Globalvar notification times to storage, with the helper opened in write
     * mode for the call and closed after it.
     */
    public void setNotifyTime(){
        Globalvar.mDbHelper.open("write");
        Globalvar.mDbHelper.setNotifyTime();
        Globalvar.mDbHelper.close();
    }

    /**
     * Handles only the on and off buttons: on sets the slot's current flag to 1 and off sets it to
     * 0, then the flag is persisted and the highlight repainted.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.currentOnButton:
                if(isMorning){
                    Globalvar.current_morning = 1;
                    setCurrentStatus();
                    setBackGround(currentOnButton, currentOffButton);
                } else {
                    Globalvar.current_evening = 1;
                    setCurrentStatus();
                    setBackGround(currentOnButton, currentOffButton);
                }
                break;
            case R.id.currentOffButton:
                if(isMorning){
                    Globalvar.current_morning = 0;
                    setCurrentStatus();
                    setBackGround(currentOnButton, currentOffButton);
                } else {
                    Globalvar.current_evening = 0;
                    setCurrentStatus();
                    setBackGround(currentOnButton, currentOffButton);
                }
                break;
        }
    }

    public void setCurrentStatus(){
        Globalvar.mDbHelper.open("write");
        Globalvar.mDbHelper.setcurrentNotify();
        Globalvar.mDbHelper.close();
    }

    /**
     * Resets both buttons to the off color, then gives colorPrimary to the one that matches the
     * slot's flag: 0 highlights off, and any other value highlights on.
     */
    public void setBackGround(RelativeLayout locationOnButton, RelativeLayout locationOffButton){
        locationOnButton.setBackgroundColor(mContext.getResources().getColor(R.color.colorOffButton));
        locationOffButton.setBackgroundColor(mContext.getResources().getColor(R.color.colorOffButton));

        if(isMorning){
            if(Globalvar.current_morning == 0)
                locationOffButton.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            else
                locationOnButton.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
        } else {
            if(Globalvar.current_evening == 0)
                locationOffButton.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            else
                locationOnButton.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Returns RESULT_OK with an empty intent to the caller and closes the screen.
     */
    public void finishIntent(){
        Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * A first back key press (repeat count 0) on an SDK above ECLAIR goes through onBackPressed
     * and is consumed; held-key repeats and other keys get the default handling. Build.VERSION.SDK
     * is a numeric string, so it is parsed before the comparison.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isProcessed = false;
        if(Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            onBackPressed();
            isProcessed = true;

        } else {
            isProcessed = super.onKeyDown(keyCode, event);
        }
        return isProcessed;
    }

    public void onBackPressed() {
        finishIntent();
    }
}
