/*
 * Lists locations with on and off buttons for one notification slot, morning or evening, chosen by
 * isMorning at construction. A tap sets the matching flag on the LocationItem in memory and writes
 * the same value to the stored row for that woeid through setCurrentStatus. It then repaints the
 * button pair with setBackGround, which highlights the button matching the current flag. The other
 * slot's flag is neither read nor changed here.
 */
package org.lornemex.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.R;
import org.lornemex.weather.function.TextViewWithFont;
import org.lornemex.weather.object.LocationItem;

public class NotifyAdapter extends ArrayAdapter<LocationItem> {
    Context mContext;
    ArrayList<LocationItem> locationItemArrayList;
    /**
     * true makes every read and write use notify_morning; false uses notify_evening. The same
     * value tells setLocationNotify which slot to store.
     */
    boolean isMorning;

    public NotifyAdapter(Context context, ArrayList<LocationItem> arrayList, boolean isMorning){
        super(context, 0, arrayList);
        mContext = context;
        locationItemArrayList = arrayList;
        this.isMorning = isMorning;
    }

    @Override
    public int getCount() {
        return locationItemArrayList.size();
    }

    @Override
    public LocationItem getItem(int position) {
        return locationItemArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LocationItem locationItem = locationItemArrayList.get(position);

        // convertView is ignored and a new row is inflated each time, so the final locals captured
        // by the listeners always belong to this position's item.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.notify_item, null);

        final TextViewWithFont location_text = (TextViewWithFont) v.findViewById(R.id.location_text);
        final RelativeLayout locationOnButton = (RelativeLayout) v.findViewById(R.id.locationOnButton);
        final RelativeLayout locationOffButton = (RelativeLayout) v.findViewById(R.id.locationOffButton);

        location_text.setText(locationItem.city);

        // Paints the starting state from the item's stored flag before any tap.
        setBackGround(locationOnButton, locationOffButton, locationItem);

        locationOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap keeps two copies in step: the item in memory and the stored row keyed by
                // woeid. The row is then repainted.
                if(isMorning){
                    locationItem.notify_morning = 1;
                    setCurrentStatus(locationItem.woeid, 1);
                    setBackGround(locationOnButton, locationOffButton, locationItem);
                } else {
                    locationItem.notify_evening = 1;
                    setCurrentStatus(locationItem.woeid, 1);
                    setBackGround(locationOnButton, locationOffButton, locationItem);
                }
            }
        });

        // Mirrors the on button by writing 0 for the active slot. Tapping the button that is
        // already selected still writes to the database and repaints the same state.
        locationOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isMorning){
                    locationItem.notify_morning = 0;
                    setCurrentStatus(locationItem.woeid, 0);
                    setBackGround(locationOnButton, locationOffButton, locationItem);
                } else {
                    locationItem.notify_evening = 0;
                    setCurrentStatus(locationItem.woeid, 0);
                    setBackGround(locationOnButton, locationOffButton, locationItem);
                }
            }
        });

        return v;
    }

    /**
     * Resets both buttons to colorOffButton, then gives one of them colorPrimary: the off button
     * when the active flag is 0, the on button for any other value. For example, notify_evening 1
     * in evening mode lights the on button.
     */
    public void setBackGround(RelativeLayout locationOnButton, RelativeLayout locationOffButton, LocationItem locationItem){
        locationOnButton.setBackgroundColor(mContext.getResources().getColor(R.color.colorOffButton));
        locationOffButton.setBackgroundColor(mContext.getResources().getColor(R.color.colorOffButton));

        if(isMorning){
            if(locationItem.notify_morning == 0){
                locationOffButton.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            } else {
                locationOnButton.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            }
        } else {
            if(locationItem.notify_evening == 0){
                locationOffButton.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            } else {
                locationOnButton.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            }
        }
    }

    /**
     * Each tap opens the database for writing, stores status for this woeid in the slot chosen by
     * isMorning, and closes it again.
     */
    public void setCurrentStatus(String woeid, int status){
        Globalvar.mDbHelper.open("write");
        Globalvar.mDbHelper.setLocationNotify(woeid, status, isMorning);
        Globalvar.mDbHelper.close();
    }
}
