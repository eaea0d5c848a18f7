/*
 * Lists typefaces as preview rows: each row is a textfont_item layout whose text view shows a
 * fixed sample string drawn in the typeface at that position. Count and lookups read the list
 * passed to the constructor.
 */
package org.lornemex.weather.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.lornemex.weather.R;

public class FontStyleAdapter extends ArrayAdapter<Typeface> {
    private ArrayList<Typeface> typefaces;
    private Context mContext;

    private String TAG = "FontStyleAdapter";

    public FontStyleAdapter(Context context, ArrayList<Typeface> typefaces) {
        super(context, 0, typefaces);
        this.mContext = context;
        this.typefaces = typefaces;
    }

    @Override
    public int getCount() {
        return typefaces.size();
    }

    @Override
    public Typeface getItem(int position) {
        return typefaces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        View v = view;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.textfont_item, null);
        }

        // Text and typeface are both set on every call, for new and reused rows alike, so a reused
        // row always shows the typeface of its current position.
        TextView textView = (TextView) v.findViewById(R.id.textView);
        textView.setText("ABCDEFGHIJKL..........");
        textView.setTypeface(typefaces.get(position));

        return v;
    }
}
