/*
 * Builds the fixed eight-row screen for one WeatherItem inside a list: a current-conditions
 * header, a multi-day forecast, wind and pressure, and sunrise or sunset, each followed by a
 * divider. getView inflates a fresh row for every position except the header, whose first view is
 * kept in row1 and returned on every later call. Temperatures and wind speeds are formatted by the
 * unit settings held in Globalvar. Random picks are made once, number in the constructor and
 * animationId on the first header build, so the images stay the same across rebuilds. Taps on the
 * header's three layouts open the item's channel link, and the camera icon calls back into the
 * WeatherFragment.
 */
package org.lornemex.weather.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Random;

import org.lornemex.weather.Global.GlobalFunction;
import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.R;
import org.lornemex.weather.fragment.WeatherFragment;
import org.lornemex.weather.function.ExpandableHeightListView;
import org.lornemex.weather.function.SquareImageView;
import org.lornemex.weather.object.CodeItem;
import org.lornemex.weather.object.WeatherItem;

/**
 * The adapter is its own click listener for the three header layouts only, so onClick handles just
 * those; the camera icon has a separate listener.
 */
public class ViewAdapter extends BaseAdapter implements View.OnClickListener{

    /**
     * Screen size in pixels given by the caller: width sizes the square forecast and wind images,
     * and height is forced onto the header row.
     */
    int width;
    int height;
    WeatherItem weatherItem;
    SquareImageView iv_animation;
    TextView condition_text,iv_tempAvg,tempHigh,tempLow;
    Context mContext;
    TextView wind_value;
    TextView barometer_value;
    TextView sunrise_sunset_value;
    ImageView sunrise_sunset_image;
    Random random;
    ImageView windImage;
    ImageView forecastImage;
    public ImageView camera;
    /**
     * A value from 0 to 4 drawn once in the constructor; it picks which of five forecast images
     * row 2 shows, so the picture does not change when that row is rebuilt.
     */
    int number;
    WeatherFragment weatherFragment;
    public ViewAdapter(Context c,int width,int height, WeatherFragment weatherFragment, WeatherItem weatherItem) {
        mContext = c;

        this.width = width;
        this.height = height;
        random = new Random();
        number = random.nextInt(5);
        this.weatherItem = weatherItem;
        this.weatherFragment = weatherFragment;
    }

    /**
     * Positions 0 to 7 are, in order, header, divider, forecast, divider, wind and pressure,
     * divider, sunrise or sunset, divider; getView branches on exactly these eight values.
     */
    public int getCount() {
        return 8;
    }

    /**
     * Rows carry no data object of their own; every row reads its content from weatherItem.
     */
    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return i;
    }
    /**
     * Holds the first header view built; later calls for position 0 return it rather than the
     * newly inflated view.
     */
    public View row1;
    /**
     * isFirst and animationId together make the header animation choice a one-time step.
     */
    boolean isFirst = true;
    int animationId;

    /**
     * A new view is inflated on each call and the recycled view argument is not reused, except
     * that position 0 always answers with row1.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (i == 0) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.row1, null);
            final View finalView = view;
            // The height is applied in a post so the layout params are changed outside the layout
            // pass. The listener stays registered and sets the height again only when a layout has
            // changed it, since each change starts another layout.
            finalView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    finalView.post(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup.LayoutParams layoutParams = finalView.getLayoutParams();
                            if (layoutParams.height != height) {
                                layoutParams.height = height;
                                finalView.setLayoutParams(layoutParams);
                            }
                        }
                    });
                }
            });

            LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.layout1);
            LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.layout2);
            LinearLayout layout3 = (LinearLayout) view.findViewById(R.id.layout3);

            layout1.setOnClickListener(this);
            layout2.setOnClickListener(this);
            layout3.setOnClickListener(this);

            condition_text = (TextView) view.findViewById(R.id.condition_text);
            iv_tempAvg = (TextView) view.findViewById(R.id.iv_tempAvg);
            tempHigh = (TextView) view.findViewById(R.id.tempHigh);
            tempLow = (TextView) view.findViewById(R.id.tempLow);
            iv_animation = (SquareImageView) view.findViewById(R.id.iv_animation);

            camera = (ImageView) view.findViewById(R.id.camera);
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    weatherFragment.showCameraPage();
                }
            });


            // The animation is chosen only on the first call and its id is kept in animationId.
            // Later rebuilds reuse it, so the header does not switch to another random set.
            if (isFirst) {
                // Finds the first CodeItem whose code equals the current condition code. If none
                // matches, no animation or background colour is set here, and isFirst is still
                // cleared.
                for (int j = 0; j < Globalvar.codeItemArrayList.size(); j++) {
                    CodeItem codeItem = Globalvar.codeItemArrayList.get(j);
                    if (weatherItem.conditionCode == codeItem.code) {

                        int character_sets = codeItem.character_sets;
                        // nextInt(character_sets) gives 0 to character_sets-1, so adding 1 makes
                        // the set number start at 1; with 3 sets it is 1, 2 or 3, and for set 2
                        // the name passed to getId is character_image followed by "_2".
                        int displaySets = random.nextInt(character_sets)+1;

                        animationId = GlobalFunction.getId(codeItem.character_image+"_"+displaySets,R.drawable.class);

                        iv_animation.setBackgroundResource(animationId);
                        // The cast needs the background resource to be an animation drawable, and
                        // start is called because an AnimationDrawable does not play until
                        // started.
                        AnimationDrawable animation = (AnimationDrawable) iv_animation.getBackground();

                        animation.start();


                        // night images use the setting colour as background
                        if (codeItem.character_image.contains("n")) {
                            view.setBackgroundColor(mContext.getResources().getColor(R.color.colorSetting));
                        }
                        else {
                            view.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
                        }

                        break;
                    }
                }
                isFirst=false;
            } else {
                iv_animation.setBackgroundResource(animationId);
                AnimationDrawable animation = (AnimationDrawable) iv_animation.getBackground();

                animation.start();
            }

            condition_text.setText(weatherItem.conditionText);
            // unit_temp 1 shows the stored values as Fahrenheit, and 2 converts each through
            // setFtoC. The high and low come from the first forecast entry, so the forecast list
            // must not be empty. Any other unit value leaves these texts as inflated.
            if (Globalvar.unit_temp==1) {
                iv_tempAvg.setText(weatherItem.conditionTemp+"°F");
                tempHigh.setText(weatherItem.forecastItemArrayList.get(0).forecastHighTemp+"°F");
                tempLow.setText(weatherItem.forecastItemArrayList.get(0).forecastLowTemp+"°F");
            } else if (Globalvar.unit_temp==2) {
                iv_tempAvg.setText(GlobalFunction.setFtoC(weatherItem.conditionTemp)+"°C");
                tempHigh.setText(GlobalFunction.setFtoC(weatherItem.forecastItemArrayList.get(0).forecastHighTemp)+"°C");
                tempLow.setText(GlobalFunction.setFtoC(weatherItem.forecastItemArrayList.get(0).forecastLowTemp)+"°C");
            }

            // the first header view is kept and always returned
            if (row1==null) {
                row1 = view;
            }
            view = row1;
        } else if (i == 1) {

            //dividerView

            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.div, null);

        }
        else if (i == 2) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.row2, null);

            forecastImage = (ImageView) view.findViewById(R.id.forecastImage);
            TextView row2_header_text = (TextView) view.findViewById(R.id.row2_header_text);
            row2_header_text.setTypeface(Globalvar.typefaceBold);

            // Each of the five possible values of number maps to one forecast image.
            if (number == 0) {
                forecastImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.character_forecast_1));
            } else if (number == 1){
                forecastImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.character_forecast_2));
            } else if (number == 2){
                forecastImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.character_forecast_3));
            } else if (number == 3){
                forecastImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.character_forecast_4));
            } else if (number == 4){
                forecastImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.character_forecast_5));
            }

            final ExpandableHeightListView expandableHeightListView = (ExpandableHeightListView) view.findViewById(R.id.listview);
            // The nested list shows the same forecast list through its own ForecastAdapter.
            ForecastAdapter forecastAdapter = new ForecastAdapter(mContext,weatherItem.forecastItemArrayList);
            expandableHeightListView.setAdapter(forecastAdapter);
            expandableHeightListView.setExpanded(true);

            forecastImage = (ImageView) view.findViewById(R.id.forecastImage);
            // Makes the forecast image a square one third of the width on each side: a width of
            // 1080 gives 360 by 360.
            ViewGroup.LayoutParams layoutParams = forecastImage.getLayoutParams();
            layoutParams.width = width / 3;

            layoutParams.height = width / 3;

            forecastImage.setLayoutParams(layoutParams);
        }
        else if (i == 3) {

            //dividerView
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.div, null);

        }
        else if (i == 4) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.row3, null);

            wind_value = (TextView)view.findViewById(R.id.wind_value);
            barometer_value = (TextView)view.findViewById(R.id.barometer_value);
            TextView row3_header_text = (TextView)view.findViewById(R.id.row3_header_text);
            row3_header_text.setTypeface(Globalvar.typefaceBold);

            // The stored wind speed is treated as mph: unit_wind 1 shows it as is, and 2, 3 and 4
            // convert it to km/h, m/s or knots. Each is followed by the compass direction derived
            // from windDirection. Any other value leaves the text unset.
            if (Globalvar.unit_wind==1) {
                wind_value.setText(weatherItem.windSpeed+" mph "+ GlobalFunction.degreeToDirection(weatherItem.windDirection));
            } else if (Globalvar.unit_wind==2) {
                wind_value.setText(GlobalFunction.mphTokmh(weatherItem.windSpeed)+" km/h "+GlobalFunction.degreeToDirection(weatherItem.windDirection));
            } else if (Globalvar.unit_wind==3) {
                wind_value.setText(GlobalFunction.mphToms(weatherItem.windSpeed)+" m/s "+GlobalFunction.degreeToDirection(weatherItem.windDirection));
            } else if (Globalvar.unit_wind==4) {
                wind_value.setText(GlobalFunction.mphToknots(weatherItem.windSpeed)+" knots "+GlobalFunction.degreeToDirection(weatherItem.windDirection));
            }

            // Pressure is shown unconverted with a fixed mBar label, whatever the unit settings.
            barometer_value.setText(weatherItem.atmospherePressure+" mBar");
            windImage = (ImageView) view.findViewById(R.id.windImage);
            // The wind image is a square half the width on each side: a width of 1080 gives 540 by
            // 540.
            ViewGroup.LayoutParams layoutParams = windImage.getLayoutParams();
            layoutParams.width = width / 2;
            layoutParams.height = width / 2;
            windImage.setLayoutParams(layoutParams);

        }
        else if (i == 5) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.div, null);

        }
        else if (i == 6) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.row4, null);

            sunrise_sunset_value = (TextView)view.findViewById(R.id.sunrise_sunset_value);
            sunrise_sunset_value.setTypeface(Globalvar.typefaceRegular);
            sunrise_sunset_image = (ImageView)view.findViewById(R.id.sunrise_sunset_image);
            TextView row4_header_text = (TextView)view.findViewById(R.id.row4_header_text);
            row4_header_text.setTypeface(Globalvar.typefaceBold);
            // Hours up to and including 12 count as morning and show sunrise: at 12:59 the hour is
            // 12, so sunrise is still shown, and from 13:00 the sunset time is shown. The hour is
            // taken from Globalvar.current.
            if (Globalvar.current.get(Calendar.HOUR_OF_DAY)<=12) {
                sunrise_sunset_value.setText(weatherItem.astronomySunrise);
                sunrise_sunset_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sun_rise));
                Log.v("ShowSunSetOrRise","Rise");
            } else {
                sunrise_sunset_value.setText(weatherItem.astronomySunSet);
                sunrise_sunset_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sun_set));
                Log.v("ShowSunSetOrRise","Set");
            }
        }
        else if (i == 7) {

            //dividerView
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.div, null);

        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Every one of the three header layouts opens the same target, weatherItem.channelLink, in
        // an ACTION_VIEW activity started from the adapter's context.
        Uri uri = Uri.parse(weatherItem.channelLink);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mContext.startActivity(intent);
    }
}
