/*
 * Shows a list of color values as swatches: each row is a color_item layout whose image view takes
 * the color at its position as its background. Count, item lookup and rows all read the list
 * passed to the constructor.
 */
package org.lornemex.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import org.lornemex.weather.R;

public class ColorAdapter extends ArrayAdapter<Integer> {
    private ArrayList<Integer> colorSet;
    private Context mContext;

    private String TAG = "ColorAdapter";

    public ColorAdapter(Context context, ArrayList<Integer> colorSet) {
        super(context, 0, colorSet);
        this.mContext = context;
        this.colorSet = colorSet;
    }

    @Override
    public int getCount() {
        return colorSet.size();
    }

    @Override
    public Integer getItem(int position) {
        return colorSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        View v = view;
        // Only a missing row is inflated; a row handed back for reuse is kept. The background is
        // set on every call, so a reused row never keeps its previous color.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.color_item, null);
        }

        ImageView colorView = (ImageView) v.findViewById(R.id.colorView);
        colorView.setBackgroundColor(colorSet.get(position));
        return v;
    }
}
