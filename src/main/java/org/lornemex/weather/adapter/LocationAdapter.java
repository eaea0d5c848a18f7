/*
 * Lists saved locations in one of two modes fixed at construction. In search mode each row is a
 * plain search_item. Otherwise each row is a location_item with a delete control that opens a
 * confirmation dialog. Confirming deletes the location by woeid through Globalvar.mDbHelper,
 * reloads the global location list, and calls resetAdapter and countLocation on the hosting
 * EditLocationActivity. In edit mode the context must therefore be that activity.
 */
package org.lornemex.weather.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.R;
import org.lornemex.weather.activity.EditLocationActivity;
import org.lornemex.weather.function.TextViewWithFont;
import org.lornemex.weather.object.LocationItem;

public class LocationAdapter extends ArrayAdapter<LocationItem> {
    Context mContext;
    ArrayList<LocationItem> locationItemArrayList;
    boolean isSearch = false;

    public LocationAdapter(Context context, ArrayList<LocationItem> arrayList, boolean isSearch) {
        super(context, 0, arrayList);
        mContext = context;
        locationItemArrayList = arrayList;
        this.isSearch = isSearch;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a fresh row is inflated on every call, so each row gets new
        // views and a click listener bound to its own item.
        View v;
        final LocationItem locationItem = locationItemArrayList.get(position);

        if(isSearch){
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.search_item, null);
        } else{
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.location_item, null);

            RelativeLayout deleteLocation = (RelativeLayout) v.findViewById(R.id.deleteLocation);
            deleteLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAlertDialog(locationItem);
                }
            });

            // Hidden when the list holds one location or none, so the last saved location can't be
            // deleted from this row.
            if(getCount() <= 1){
                deleteLocation.setVisibility(View.GONE);
            } else {
                deleteLocation.setVisibility(View.VISIBLE);
            }
        }

        TextViewWithFont location_text = (TextViewWithFont) v.findViewById(R.id.locationName);

        // Joins the non-empty parts as "city, region, country", skipping any part that is null or
        // empty. With no city, region "Ontario" and country "Canada" give ", Ontario, Canada".
        String locationNameText = "";
        if(locationItem.city != null && !locationItem.city.equals("")){
            locationNameText += locationItem.city;
        }
        if(locationItem.region != null && !locationItem.region.equals("")){
            locationNameText += ", "+ locationItem.region;
        }
        if(locationItem.country != null && !locationItem.country.equals("")){
            locationNameText += ", "+ locationItem.country;
        }

        location_text.setText(locationNameText);

        return v;
    }

    /**
     * The message names only the city. On confirm, the database is opened for writing, the delete
     * runs and it is closed; it is then reopened for reading to reload the list. Each open is
     * paired with a close before the next one.
     */
    public void deleteAlertDialog(final LocationItem locationItem){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext, R.style.AlertTheme);
        alertDialog.setTitle(mContext.getResources().getString(R.string.app_name));
        alertDialog.setMessage(mContext.getResources().getString(R.string.delete) +" "+ locationItem.city);
        // Setting delete button
        alertDialog.setPositiveButton(mContext.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Globalvar.mDbHelper.open("write");
                Globalvar.mDbHelper.deleteLocation(locationItem.woeid);Globalvar.mDbHelper.close();

                Globalvar.mDbHelper.open("read");
                // Replaces the global list with a fresh query. The list reference this adapter was
                // built with is not changed by this.
                Globalvar.locationItemArrayList = Globalvar.mDbHelper.getLocationItemArray(false, false);
                Globalvar.mDbHelper.close();

                ((EditLocationActivity) mContext).resetAdapter();
                ((EditLocationActivity) mContext).countLocation();
                dialog.dismiss();
            }
        });
        // Cancel only dismisses the dialog; nothing is written.
        alertDialog.setNeutralButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
