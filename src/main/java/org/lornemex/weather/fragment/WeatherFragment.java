/*
 * Shows the current weather item as a list that fills the fragment, with a loading animation, a
 * share button in a toolbar supplied by the host, and swipe-to-refresh. onCreateView only inflates
 * the views and starts the animation. The real setup waits for a layout pass, when the view has a
 * size: it sizes the list, builds the adapter, colours the screen for day or night and hooks up
 * refresh. A refresh clears the list and starts GetLocation with this fragment. setNewAdapter,
 * setLoadingHide and setFalseRefresh are public entry points that redraw the list and end the
 * loading and refresh indicators, using shared Globalvar data.
 */
package org.lornemex.weather.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.lornemex.weather.Global.GlobalFunction;
import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.R;
import org.lornemex.weather.adapter.ViewAdapter;
import org.lornemex.weather.function.SquareImageView;
import org.lornemex.weather.model.GetLocation;
import org.lornemex.weather.object.CodeItem;
import org.lornemex.weather.object.WeatherItem;

public class WeatherFragment extends Fragment {

    public ViewAdapter viewAdapter;
    public ImageView toolbar_share;
    public ListView my_listview;
    public Toolbar toolbar;
    /**
     * Size of the view when the adapter was last built; the layout listener compares this height
     * with the current one to decide whether to set up again.
     */
    int width;
    int height;
    SwipeRefreshLayout swipeRefreshLayout;
    View view;
    /**
     * Lets the anonymous listeners below pass the fragment itself, because inside them this refers
     * to the inner object.
     */
    WeatherFragment weatherFragment = this;
    /**
     * True until setup has run for the current view height, and set back to true when that height
     * changes.
     */
    boolean isFirst = true;
    WeatherItem weatherItem;
    Context mContext;
    RelativeLayout row1;
    SquareImageView loading_animation;

    /**
     * Supplies the host's toolbar, which holds the share button and is recoloured by checkNight.
     */
    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            mContext = getContext();


            view = inflater.inflate(R.layout.fragment_weather, container, false);


            row1 = (RelativeLayout) view.findViewById(R.id.row1);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
            loading_animation = (SquareImageView) view.findViewById(R.id.loading_animation);

            // Looks up the drawable named loading through GlobalFunction; the cast below needs it
            // to be an AnimationDrawable.
            loading_animation.setBackgroundResource(GlobalFunction.getId("loading", R.drawable.class));
            AnimationDrawable animation = (AnimationDrawable) loading_animation.getBackground();
            animation.start();

            // Fires on every layout pass, not only the first, so the isFirst flag decides whether
            // setup runs.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Posting runs the setup after the current layout callback returns, instead of
                    // inside it.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isFirst) {
                                // setToolbar must have run before the first layout. This code
                                // runs later than onCreateView, outside its try block.
                                toolbar_share = (ImageView) toolbar.findViewById(R.id.toolbar_share);

                                my_listview = (ListView) view.findViewById(R.id.my_listview);

                                ViewGroup.LayoutParams params = my_listview.getLayoutParams();
                                // Pins the list to the fragment view's measured height in pixels,
                                // for example 1200, in place of its height from the layout file.
                                params.height = view.getHeight();
                                my_listview.setLayoutParams(params);

                                // Order matters: checkNight reads weatherItem and viewAdapter,
                                // which setNewAdapter sets.
                                setNewAdapter();
                                checkNight();

                                // On a later rebuild this call replaces the listener set before.
                                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                    @Override
                                    public void onRefresh() {

                                        toolbar_share.setVisibility(View.GONE);
                                        // Empties the list while GetLocation runs.
                                        my_listview.setAdapter(null);

                                        loading_animation.setVisibility(View.VISIBLE);

                                        GetLocation getLocation = new GetLocation(mContext, true, weatherFragment);
                                        getLocation.execute();
                                    }
                                });

                                setLoadingHide();


                                isFirst = false;
                            } else if (height != view.getHeight()) {
                                // The height differs from the one stored in setNewAdapter, for
                                // example 1200 stored and 800 now. The flag is reset, and the next
                                // layout pass rebuilds the list at 800.
                                isFirst = true;
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {

        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void setLoadingHide() {
        loading_animation.setVisibility(View.GONE);
    }

    public void setNewAdapter() {

        // Reads the shared current item even when the list is not set up yet, so weatherItem
        // follows Globalvar.currentItem. The index must be in range or get throws.
        weatherItem = Globalvar.weatherItemArrayList.get(Globalvar.currentItem);

        // The list is null until the first layout pass has run setup, and until then only
        // weatherItem changes.
        if (my_listview != null) {
            my_listview.setAdapter(null);

            viewAdapter = new ViewAdapter(getContext(), view.getWidth(), view.getHeight(), weatherFragment, weatherItem);
            my_listview.setAdapter(viewAdapter);

            toolbar_share.setVisibility(View.VISIBLE);

            // Recorded so the layout listener can detect a later height change.
            width = view.getWidth();
            height = view.getHeight();
        }
    }

    public void setFalseRefresh() {
        // Stops the swipe-refresh spinner.
        swipeRefreshLayout.setRefreshing(false);
    }

    public void showCameraPage() {
        // Switches the shared ViewPager to page 1 with a smooth scroll.
        Globalvar.viewPager.setCurrentItem(1, true);
    }

    /**
     * Looks for the CodeItem whose code equals the current condition code. If its character_image
     * contains the letter n, the window root view, the toolbar and each list row get colorSetting,
     * otherwise colorPrimary. With no match nothing changes; with several matches each is applied
     * in turn, so the last one wins.
     */
    public void checkNight() {
        for (int i = 0; i < Globalvar.codeItemArrayList.size(); i++) {
            CodeItem codeItem = Globalvar.codeItemArrayList.get(i);

            if (weatherItem.conditionCode == codeItem.code) {
                if (codeItem.character_image.contains("n")) {

                    toolbar_share.getRootView().setBackgroundColor(mContext.getResources().getColor(R.color.colorSetting));
                    toolbar.setBackgroundColor(mContext.getResources().getColor(R.color.colorSetting));


                    try {
                        if (viewAdapter != null) {
                            // Asks the adapter for each row with a null convertView; any exception
                            // is only logged, and only when DEBUG is set.
                            for (int k = 0; k < viewAdapter.getCount(); k++) {
                                View v = viewAdapter.getView(k, null, null);

                                v.setBackgroundColor(mContext.getResources().getColor(R.color.colorSetting));
                            }
                        }
                    } catch (Exception e) {
                        if (Globalvar.DEBUG)
                            Log.v("checkNight", e.getMessage());
                    }
                } else {
                    toolbar_share.getRootView().setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
                    toolbar.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));


                    try {
                        if (viewAdapter != null) {
                            for (int k = 0; k < viewAdapter.getCount(); k++) {
                                View v = viewAdapter.getView(k, null, null);

                                v.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
                            }
                        }
                    } catch (Exception e) {
                        if (Globalvar.DEBUG)
                            Log.v("checkNight", e.getMessage());
                    }
                }
            }
        }
    }
}
