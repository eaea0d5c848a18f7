/*
 * Shows sticker drawables named by strings, each resolved to a resource id with
 * GlobalFunction.getId, with one position highlighted as selected.
 */
package org.lornemex.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import org.lornemex.weather.Global.GlobalFunction;
import org.lornemex.weather.R;
import org.lornemex.weather.function.SquareImageView;

public class StickerAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<String> stringArrayList;

    /**
     * Position drawn with the colorSetting background. The starting value -1 matches no row, so
     * nothing is highlighted. A new value shows only once rows are redrawn.
     */
    public int selectPosition = -1;

    public StickerAdapter(Context context, ArrayList<String> arrayList){
        mContext = context;
        stringArrayList = arrayList;
    }

    @Override
    public int getCount() {
        return stringArrayList.size();
    }

    @Override
    public String getItem(int position) {
        return stringArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String imageName = stringArrayList.get(position);

        View v = convertView;
        if(v==null){
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v= inflater.inflate(R.layout.sticker_item, null);
        }

        final SquareImageView stickerImage = (SquareImageView) v.findViewById(R.id.stickerImage);
        int id = GlobalFunction.getId(imageName,R.drawable.class);
        stickerImage.setImageDrawable(mContext.getResources().getDrawable(id));

        // Both branches set the background, so a reused row that was highlighted goes back to
        // colorPrimary when it shows an unselected position.
        if (position != selectPosition) {
            v.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
        } else {
            v.setBackgroundColor(mContext.getResources().getColor(R.color.colorSetting));
        }

        return v;
    }
}
