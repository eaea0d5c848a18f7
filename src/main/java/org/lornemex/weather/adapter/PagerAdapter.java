/*
 * Supplies the pages of a view pager. Position 0 is a new WeatherFragment given the toolbar;
 * position 1 is a new CameraFragment. The second page exists only when hasCamera was true at
 * construction.
 */
package org.lornemex.weather.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import org.lornemex.weather.fragment.CameraFragment;
import org.lornemex.weather.fragment.WeatherFragment;

public class PagerAdapter extends FragmentPagerAdapter {
    Context mContext;
    boolean hasCamera = false;
    Toolbar toolbar;
    /**
     * Public handles to the fragments made by getItem. Each stays null until the pager asks for
     * its page and is replaced by a new fragment whenever getItem runs for that position again.
     */
    public WeatherFragment weatherFragment;
    public CameraFragment cameraFragment;

    public PagerAdapter(FragmentManager fm, Context context, boolean hasCamera, Toolbar toolbar){
        super(fm);
        this.mContext = context;
        this.hasCamera = hasCamera;
        this.toolbar = toolbar;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                weatherFragment = new WeatherFragment();
                weatherFragment.setToolbar(this.toolbar);
                fragment = weatherFragment;
                break;
            case 1:
                cameraFragment = new CameraFragment();
                fragment = cameraFragment;
                break;
            // Any other position yields null; getCount limits positions to 0 or 1.
            default:
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        if(hasCamera){
            return 2;
        }
        return 1;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        Log.d("main", "garbaging imageview at: " + position);
        View view = (View) object;
        ViewPager vp = (ViewPager) container;
        vp.removeView(view);
    }
}
