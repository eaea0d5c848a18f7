/*
 * Lists the saved locations from a shared global list and lets the user add more, up to three,
 * through a search screen. The add button launches that screen with request code 400; when it
 * returns OK, the adapter is rebuilt from the same list and the add button's visibility is checked
 * again. Leaving by a tap on the title, the Back key or onBackPressed always returns RESULT_OK to
 * the caller.
 */
package org.lornemex.weather.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.R;
import org.lornemex.weather.adapter.LocationAdapter;
import org.lornemex.weather.function.TextViewWithFont;

public class EditLocationActivity extends Activity{
	Context mContext = this;
	LocationAdapter locationAdapter;
	ListView location_list;
	TextViewWithFont location_text;
	RelativeLayout addButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_location);
		location_text=(TextViewWithFont) findViewById(R.id.location_text);
		location_text.setTypeface(Globalvar.typefaceBold);
		addButton = (RelativeLayout)findViewById(R.id.addButton);
		location_list = (ListView)findViewById(R.id.location_list);
		
		
		location_text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		locationAdapter = new LocationAdapter(mContext, Globalvar.locationItemArrayList,false);
		location_list.setAdapter(locationAdapter);
		
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent;
	            intent = new Intent(EditLocationActivity.this.mContext, SearchLocationActivity.class );
	            // This 400 must match the case in onActivityResult, or the list is not refreshed
	            // after the search screen returns.
	            startActivityForResult(intent, 400);
			}
		});
		countLocation();
		
	}
	public void resetAdapter(){
		// Detaching first drops the old adapter, and the new one is built over whatever the shared
		// list holds now.
		location_list.setAdapter(null);
		locationAdapter = new LocationAdapter(mContext, Globalvar.locationItemArrayList,false);
		location_list.setAdapter(locationAdapter);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {   
		case 400:          
			// A cancelled or any other result leaves the displayed list and the button as they
			// were.
			if (resultCode == RESULT_OK) {         	 
				resetAdapter();
				countLocation();
			}          
			break;   
		}
	} 
	public void countLocation(){
		// The limit is three: with three or more locations the add button is removed from the
		// layout, and with two it shows again.
		if(Globalvar.locationItemArrayList.size()>=3){
			addButton.setVisibility(RelativeLayout.GONE);
		}else{
			addButton.setVisibility(RelativeLayout.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	public void finishIntent(){
    	Intent resultIntent = new Intent();
	    // The result is OK even when nothing was added, so the caller always receives OK from this
	    // screen.
	    setResult(RESULT_OK, resultIntent);
		finish();
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
    	boolean eventHandle=true;
		if(sdkVersion > Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			onBackPressed();	eventHandle = true;
		}else	eventHandle = super.onKeyDown(keyCode, event);
		return eventHandle;
	}
	@Override
	public void onBackPressed() {

    	finishIntent();
	}
}
