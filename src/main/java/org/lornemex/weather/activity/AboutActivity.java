/*
 * Shows an about screen with the app version and a bold title, and closes it on a tap of that
 * title or on Back. Both paths go through onBackPressed, which calls finishIntent and so finish.
 */
package org.lornemex.weather.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.R;
import org.lornemex.weather.function.TextViewWithFont;

public class AboutActivity extends Activity{

	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_about);
	        
	        
	        
	        TextViewWithFont version = (TextViewWithFont) findViewById(R.id.version);
	        // The version text comes from a shared global value rather than being read from the
	        // package here.
	        version.setText("Version : "+Globalvar.appVersion);
	        TextViewWithFont about_text = (TextViewWithFont) findViewById(R.id.about_text);
	        about_text.setTypeface(Globalvar.typefaceBold);
	        about_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
	 }
	    @Override
	    protected void onResume() {
	    	super.onResume();
	    }
	    public void finishIntent(){finish();}
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	// The platform version string is parsed as an int, so on a device reporting 8 the
	    	// check 8 > 5 holds and Back is handled below.
	    	int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
	    	boolean eventHandle=true;
			// Only the Back key's first press is handled here, so holding it down
			// closes the screen once. On API level 5 or lower the default handling runs instead.
			if(sdkVersion > Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
				onBackPressed();	eventHandle = true;
			}else	eventHandle = super.onKeyDown(keyCode, event);
			return eventHandle;
		}
	    @Override
		public void onBackPressed() {

	    	// No result is set, so a caller that used startActivityForResult gets a cancelled
	    	// result.
	    	finishIntent();
		}

}
