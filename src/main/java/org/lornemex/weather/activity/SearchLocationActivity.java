/*
 * Searches for places by text and lets the user save one of them. The keyboard search action with
 * non-empty text hides the keyboard and starts a GetJSONFromServer task with this activity and the
 * query; setSearch then shows locationItemArrayList through a LocationAdapter. Tapping a result
 * adds it to the database unless its woeid is already stored, reloads the shared Globalvar
 * location list and returns RESULT_OK, while a duplicate only shows a toast. The cancel button
 * clears a non-empty query or otherwise leaves the screen.
 */
package org.lornemex.weather.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.R;
import org.lornemex.weather.adapter.LocationAdapter;
import org.lornemex.weather.function.TextViewWithFont;
import org.lornemex.weather.model.GetJSONFromServer;
import org.lornemex.weather.object.LocationItem;

public class SearchLocationActivity extends Activity{

    TextViewWithFont cancelButton;
    EditText searchBar;
    ListView search_list;
    Context mContext = this;

    /**
     * Search results that setSearch displays and indexes; the field must be assigned before
     * setSearch runs, because both the adapter and the click handler read it directly.
     */
    public ArrayList<LocationItem> locationItemArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);

        cancelButton = (TextViewWithFont) findViewById(R.id.cancelButton);
        searchBar = (EditText) findViewById(R.id.searchBar);
        search_list = (ListView) findViewById(R.id.search_list);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCancelButton(cancelButton);
            }
        });

        searchBar.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                boolean handled = false;

                // Any search action is reported as handled, even with empty text, so the editor
                // does not apply its default action; other action ids return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(!searchBar.getText().toString().equals("")) {

                        // Hides the soft keyboard using the window token of the view that
                        // currently has focus.
                        View view = ((Activity) mContext).getCurrentFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                        GetJSONFromServer getJSONFromServer = new GetJSONFromServer(mContext, searchBar.getText().toString());
                        getJSONFromServer.execute();
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    public void finishIntent(){
        Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * A first back key press on an SDK above ECLAIR is routed through onBackPressed, which ends
     * with RESULT_OK; repeats and other keys fall through to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isProcessed = false;
        if(Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            onBackPressed();
            isProcessed = true;

        } else {
            isProcessed = super.onKeyDown(keyCode, event);
        }
        return isProcessed;
    }

    public void onBackPressed() {
        finishIntent();
    }

    /**
     * Replaces the list adapter and binds the item click handler again; the clicked position i
     * indexes locationItemArrayList directly.
     */
    public void setSearch(){
        search_list.setAdapter(null);
        search_list.invalidate();
        LocationAdapter locationAdapter = new LocationAdapter(mContext,locationItemArrayList,true);
        search_list.setAdapter(locationAdapter);

        search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                LocationItem temp = locationItemArrayList.get(i);
                Globalvar.mDbHelper.open("read");
                // Checks for a duplicate by woeid in a read session, which is closed before any
                // write session opens.
                boolean exist = Globalvar.mDbHelper.checkLocationExist(temp.woeid);
                Globalvar.mDbHelper.close();

                if(!exist) {
                    Globalvar.mDbHelper.open("write");
                    Globalvar.mDbHelper.addLocation(temp);
                    Globalvar.mDbHelper.close();

                    // Reloads the shared list from the database so that
                    // Globalvar.locationItemArrayList holds the new entry before the screen
                    // closes.
                    Globalvar.mDbHelper.open("read");
                    Globalvar.locationItemArrayList = Globalvar.mDbHelper.getLocationItemArray(false, false);
                    Globalvar.mDbHelper.close();

                    onBackPressed();
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.locationexist), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * With an empty query the tap leaves the screen; otherwise it clears the text and the result
     * list and keeps the screen open. Either way the button is then locked for a short time.
     */
    public void setCancelButton(View cancelButton){
        if(searchBar.getText().toString().equals("")) {
            onBackPressed();
        } else {
            searchBar.setText("");
            search_list.setAdapter(null);
        }
        setDelayClick(cancelButton);
    }

    /**
     * Disables the view and enables it again 600 ms later through a Handler on the current
     * thread's looper, so repeat taps within that window are ignored.
     */
    public void setDelayClick(final View view){
        view.setEnabled(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 600);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
