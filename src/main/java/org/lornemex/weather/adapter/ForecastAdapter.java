/*
 * Builds the rows of a daily forecast list. For each ForecastItem it writes the full weekday name,
 * the high and low temperatures in the unit held in Globalvar.unit_temp, and a weather picture
 * found by matching the item's code against the global code list. For unit 1 the stored values are
 * shown as they are with °F. For unit 2 they go through GlobalFunction.setFtoC and get °C. Rows
 * are display-only.
 */
package org.lornemex.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lornemex.weather.Global.GlobalFunction;
import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.R;
import org.lornemex.weather.object.CodeItem;
import org.lornemex.weather.object.ForecastItem;

public class ForecastAdapter extends ArrayAdapter<ForecastItem> {
    Context mContext;
    ArrayList<ForecastItem> forecastItemArrayList;

    public ForecastAdapter(Context context, ArrayList<ForecastItem> arrayList){
        super(context, 0, arrayList);
        mContext = context;
        forecastItemArrayList = arrayList;
    }

    @Override
    public int getCount() {
        return forecastItemArrayList.size();
    }

    @Override
    public ForecastItem getItem(int position) {
        return forecastItemArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning false for every position means taps on rows are not delivered as item clicks.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if(v == null){
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.forecast_item, null);
        }

        ForecastItem forecastItem = forecastItemArrayList.get(position);
        TextView day_text = (TextView) v.findViewById(R.id.day);
        TextView tempHigh_inside = (TextView) v.findViewById(R.id.tempHigh_inside);
        TextView tempLow_inside = (TextView) v.findViewById(R.id.tempLow_inside);
        ImageView codeImage = (ImageView) v.findViewById(R.id.codeImage);

        day_text.setText(changeWeekday(forecastItem.forecastDay));

        // For any unit value other than 1 or 2 neither branch runs, so a reused row keeps the
        // temperatures it showed before.
        if(Globalvar.unit_temp == 1){
            tempHigh_inside.setText(forecastItem.forecastHighTemp + "°F");
            tempLow_inside.setText(forecastItem.forecastLowTemp + "°F");
        }else if(Globalvar.unit_temp == 2){
            tempHigh_inside.setText(GlobalFunction.setFtoC(forecastItem.forecastHighTemp) + "°C");
            tempLow_inside.setText(GlobalFunction.setFtoC(forecastItem.forecastLowTemp) + "°C");
        }

        // set weather status
        for(int n=0; n < Globalvar.codeItemArrayList.size(); n++){
            CodeItem codeItem = Globalvar.codeItemArrayList.get(n);

            if(forecastItem.forecastCode == codeItem.code){
                int id = GlobalFunction.getId("code_"+ codeItem.weather_image, R.drawable.class);
                codeImage.setImageDrawable(getContext().getResources().getDrawable(id));
                break;
            }
        }

        return v;
    }

    /**
     * Expands a three-letter day abbreviation to its full English name, e.g. "Tue" becomes
     * "Tuesday". Any other string, including a name that is already full, comes back unchanged.
     * day must not be null.
     */
    public String changeWeekday(String day){
        if(day.equals("Mon")){
            day = "Monday";
        } else if (day.equals("Tue")){
            day = "Tuesday";
        } else if (day.equals("Wed")){
            day = "Wednesday";
        } else if (day.equals("Thu")){
            day = "Thursday";
        } else if (day.equals("Fri")){
            day = "Friday";
        } else if (day.equals("Sat")){
            day = "Saturday";
        } else if (day.equals("Sun")){
            day = "Sunday";
        }

        return day;
    }
}
