/*
 * Shows a list of drawable resource ids as pictures in layout_item rows, where -1 stands for an
 * entry with no picture.
 */
package org.lornemex.weather.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import org.lornemex.weather.R;

public class LayoutAdapter extends ArrayAdapter<Integer> {
    private Context mContext;
    private ArrayList<Integer> imageIdList;

    private String TAG = "LayoutAdapter";

    public LayoutAdapter(Context context, ArrayList<Integer> imageIdList) {
        super(context, 0, imageIdList);
        this.mContext = context;
        this.imageIdList = imageIdList;
    }

    @Override
    public int getCount() {
        return imageIdList.size();
    }

    @Override
    public Integer getItem(int position) {
        return imageIdList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        View v = view;
        if (v == null) {
            // getContext() returns the context given to super, which is the same one kept in
            // mContext, so both inflate and load resources alike.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.layout_item, null);
        }

        ImageView layoutPic = (ImageView) v.findViewById(R.id.layoutPic);

        // For -1 the image is cleared, so a recycled row shows no picture.
        if(imageIdList.get(position) != -1){
            Drawable drawable = mContext.getResources().getDrawable(imageIdList.get(position));
            layoutPic.setImageDrawable(drawable);
        } else {
            layoutPic.setImageDrawable(null);
        }

        return v;
    }
}
