/*
 * Moves weather-app data between a SQLite database, obtained through DataBaseHelper, and the rest
 * of the app, using three tables: tbl_setting for the settings, tbl_code for weather codes and
 * tbl_location for saved places. The call order is: construct, call createDatabase, call open, run
 * queries or updates, then call close. Most settings never pass through return values: getsetting
 * and getCurrentNotif copy a row into static Globalvar fields, and the setters write those fields
 * or their arguments back. Every method that catches SQLException logs it and rethrows it.
 */
package org.lornemex.weather.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.lornemex.weather.Global.Globalvar;
import org.lornemex.weather.object.CodeItem;
import org.lornemex.weather.object.LocationItem;

/**
 * Holds one helper per instance and the database handle that open obtains from it; it is not
 * synchronized.
 */
public class DataAdapter {

	protected static final String TAG = "DataAdapter";
	private final Context mContext;
	/**
	 * Stays null until open succeeds, so calling any query or update method before open throws
	 * NullPointerException.
	 */
	private SQLiteDatabase mDb;
	private DataBaseHelper mDbHelper;

	public DataAdapter(Context context) {
		this.mContext = context;

		// initialize the SQLite helper class with the context
		mDbHelper = new DataBaseHelper(mContext);
	}

	/**
	 * This method call the dbhelper class to create the physical database in
	 * the device
	 * 
	 * @throws SQLException
	 */
	public DataAdapter createDatabase() throws SQLException {
		try {
			mDbHelper.createDataBase();
		} catch (IOException mIOException) {
			Log.e(TAG, mIOException.toString() + "  UnableToCreateDatabase");
			// The IOException is turned into an Error, which is unchecked, so callers that only
			// catch SQLException will not catch it.
			throw new Error("UnableToCreateDatabase");
		}
		return this;
	}

	/**
	 * this method is opening the database which exist in the device
	 * 
	 * @throws SQLException
	 */
	public DataAdapter open(String attr) throws SQLException {
		try {
			// The helper is opened and then closed. The handle kept in mDb is the one returned
			// afterwards by getWritableDatabase or getReadableDatabase.
			mDbHelper.openDataBase();
			mDbHelper.close();
			
			// Only the exact, case-sensitive string "write" gives a writable handle; any other
			// value falls back to readable, and a null attr throws NullPointerException.
			if(attr.equals("write"))
				mDb = mDbHelper.getWritableDatabase();
			else
				mDb = mDbHelper.getReadableDatabase();
		} catch (SQLException mSQLException) {
			Log.e(TAG, "open >>" + mSQLException.toString());
			throw mSQLException;
		}
		return this;
	}

	/**
	 * Method to close the database
	 */
	public void close() {
		// Closes the helper but leaves mDb set, so a later call must open again before touching
		// the database.
		mDbHelper.close();
	}
	
	
	/**
	 * Method to get current setting
	 */
	public void getsetting(){
		 try {
	            String sql ="SELECT * FROM tbl_setting";

	            Cursor mCur = mDb.rawQuery(sql, null);
	            
	            // Each row overwrites the same Globalvar fields, so with several rows the last one
	            // wins; with no rows the fields keep their earlier values.
	            while (mCur.moveToNext())
	            {
	                //return integer
	                Globalvar.version =  mCur.getInt(mCur.getColumnIndex("version"));
	                Globalvar.unit_temp = mCur.getInt(mCur.getColumnIndex("unit_temp"));
	                Globalvar.unit_wind = mCur.getInt(mCur.getColumnIndex("unit_wind"));
	                Globalvar.daily_notification =mCur.getInt(mCur.getColumnIndex("daily_notification"));
	                
	                //return text
	                String morning =  mCur.getString(mCur.getColumnIndex("notify_morning"));
	                String evening =  mCur.getString(mCur.getColumnIndex("notify_evening"));
	                
	                //return date
	                SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm");
	               
	                
	               // Both parses share one try block, so a bad morning value also skips the
	               // evening parse. The failure is only logged, and the old values remain.
	               try {
						Globalvar.notify_morning =timeformat.parse(morning);
						Globalvar.notify_evening =timeformat.parse(evening);

					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
            
	            }
	            mCur.close();
	        } catch (SQLException mSQLException) {
	            Log.e(TAG, "getsetting >>"+ mSQLException.toString());
	            throw mSQLException;
	        }
	}
	/**
	 * Method to get all weather code items
	 * 
	 */
	public ArrayList<CodeItem>getCodeItemArray(){
		// Returned empty, not null, when tbl_code has no rows.
		ArrayList<CodeItem> codeItemArrayList = new ArrayList<CodeItem>();
		
		try{
			String sql ="SELECT * FROM tbl_code";

            Cursor mCur = mDb.rawQuery(sql, null);
            
            while (mCur.moveToNext()){
            	CodeItem codeItem = new CodeItem();
            
            	codeItem.code = mCur.getInt(mCur.getColumnIndex("code"));
            	codeItem.weather_image = mCur.getString(mCur.getColumnIndex("weather_image"));
            	codeItem.character_image = mCur.getString(mCur.getColumnIndex("character_image"));
            	codeItem.character_sets = mCur.getInt(mCur.getColumnIndex("character_sets"));
            	
            	codeItemArrayList.add(codeItem);
            }
            mCur.close();
		} catch (SQLException mSQLException){
            Log.e(TAG, "getCodeItemArray >>"+ mSQLException.toString());
            throw mSQLException;
		}
		
		
		return codeItemArrayList;
	}
	
	
	/**
	 * With isNotify false every location is returned; with isNotify true only rows whose morning
	 * flag (isMorning true) or evening flag (isMorning false) equals exactly 1 are kept.
	 */
	public ArrayList<LocationItem>getLocationItemArray(boolean isNotify, boolean isMorning){
		ArrayList<LocationItem> locationItemArrayList = new ArrayList<LocationItem>();
		
		try{
			String sql ="SELECT * FROM tbl_location";

            Cursor mCur = mDb.rawQuery(sql, null);
            
            while (mCur.moveToNext()){
            	LocationItem locationItem = new LocationItem();
            	
            	locationItem.city = mCur.getString(mCur.getColumnIndex("city"));
            	
            	locationItem.lat = mCur.getDouble(mCur.getColumnIndex("lat"));
            	locationItem.lng = mCur.getDouble(mCur.getColumnIndex("lng"));
            	locationItem.notify_morning = mCur.getInt(mCur.getColumnIndex("notify_morning"));
            	locationItem.notify_evening = mCur.getInt(mCur.getColumnIndex("notify_evening"));
            	locationItem.region = mCur.getString(mCur.getColumnIndex("region"));
            	locationItem.country = mCur.getString(mCur.getColumnIndex("country"));
            	locationItem.woeid = mCur.getString(mCur.getColumnIndex("woeid"));
            
            	
            	// For example, with isNotify true and isMorning false, a row with notify_evening 1
            	// and notify_morning 0 is included, and a row with the reverse flags is skipped.
            	if(isNotify == false)//true = notification false = tracklist
            		locationItemArrayList.add(locationItem);
            	else
            	{
            		if(isMorning)//true = morning,evening = false
            		{
            			if(locationItem.notify_morning == 1)
            		
            				locationItemArrayList.add(locationItem);
            		}
            		else
            		{
            			if(locationItem.notify_evening == 1)
            				locationItemArrayList.add(locationItem);
            		}
            	
            	}
            	
            	// These debug lines run for every row read, including rows the filter above left
            	// out.
            	if(Globalvar.DEBUG) Log.v("locationItem1.city", ": "+locationItem.city);
                if(Globalvar.DEBUG) Log.v("locationItem1.region", ": "+locationItem.region);
                if(Globalvar.DEBUG) Log.v("locationItem1.country", ": "+locationItem.country);
                if(Globalvar.DEBUG) Log.v("locationItem1.evening", ": "+locationItem.notify_evening);
                if(Globalvar.DEBUG) Log.v("locationItem1.morning", ": "+locationItem.notify_morning);
                if(Globalvar.DEBUG) Log.v("locationItem1.woeid", ": "+locationItem.woeid);
                if(Globalvar.DEBUG) Log.v("locationItem1.lat", ": "+locationItem.lat);
                if(Globalvar.DEBUG) Log.v("locationItem1.lng", ": "+locationItem.lng);
                
            }
            mCur.close();
		} catch (SQLException mSQLException){
            Log.e(TAG, "getLocationItem >>"+ mSQLException.toString());
            throw mSQLException;
		}
		
		
		return locationItemArrayList;

	}
	
	
	public void setTempSetting(int temp){
		try{
			ContentValues cv = new ContentValues();
			
			cv.put("unit_temp", temp);
			
			// "1=1" matches every row, so the update writes the value into each row of
			// tbl_setting, and getsetting reads back the same value whichever row is last.
			String where = "1=1";
			mDb.update("tbl_setting", cv, where, null);
		}
		catch (SQLException sQLException){
            Log.e(TAG, "getLocationItem >>"+ sQLException.toString());
            throw sQLException;
		}

	}
	 /**
	  * Stores the wind unit in every tbl_setting row in the same way as setTempSetting.
	  */
	 public void setWindSetting(int wind)
     {
         try
         {
             ContentValues cv = new ContentValues();
             
             cv.put("unit_wind", wind);

             String where = "1=1";
             mDb.update("tbl_setting", cv,where,null );
         }
         catch(SQLException sQLException){
             Log.e(TAG, "getLocationItem >>"+ sQLException.toString());
             throw sQLException;
         }
     }
	 /**
	  * Stores the daily notification status in every tbl_setting row; getsetting later copies it
	  * into Globalvar.daily_notification.
	  */
	 public void setNotificationSetting(int status)
     {
         try
         {
             ContentValues cv = new ContentValues();
             
             cv.put("daily_notification", status);

             String where = "1=1";
             mDb.update("tbl_setting", cv,where,null );
         }
         catch(SQLException sQLException){
             Log.e(TAG, "getLocationItem >>"+ sQLException.toString());
             throw sQLException;
         }

     }
	 
	 /**
     * add location item
     */
     public void addLocation(LocationItem locationItem)
     {
         try
         {

             ContentValues cv = new ContentValues();
             cv.put("city", locationItem.city);
             cv.put("country", locationItem.country);
             cv.put("lat", locationItem.lat);
             cv.put("lng", locationItem.lng);
             cv.put("notify_evening",  locationItem.notify_evening);
             cv.put("notify_morning", locationItem.notify_morning);
             cv.put("region", locationItem.region);
             cv.put("woeid", locationItem.woeid);


             // SQLiteDatabase.insert reports a failure by returning -1 rather than throwing. The
             // result is not checked here, so such failures do not reach the catch block. Nothing
             // stops a second row with the same woeid unless the schema does; checkLocationExist
             // can be called first to detect one.
             mDb.insert("tbl_location", null, cv);
             if(Globalvar.DEBUG) Log.v(TAG, locationItem.city +"  "+ locationItem.woeid);
         }
         catch(SQLException sQLException){
        	 
             Log.e(TAG, "addLocation >>"+ sQLException.toString());
             throw sQLException;
         }

     }
     
     /**
      * Delete location item
      * @param woeid
      */
     public void deleteLocation(String woeid)
     {
         try {

         
            // The woeid is passed as a bound argument. Every row with that woeid is removed, and
            // no match is not an error.
            mDb.delete("tbl_location", "woeid=?",
                    new String[]{woeid});
             
         }
         catch (SQLException sQLException){
             Log.e(TAG, "deleteLocation >>"+ sQLException.toString());
             throw sQLException;
         }
     }
     
     
     /**
      * This method will edit 
      * @param woeid
      * @param currentLoc
      */
     public void editLocation(String woeid, LocationItem currentLoc)
     {
         try {


             // Only the name and coordinates change; woeid and both notify flags are left
             // untouched.
             ContentValues cv = new ContentValues();
             cv.put("city", currentLoc.city);
             cv.put("region", currentLoc.region);
             cv.put("country", currentLoc.country);
             cv.put("lat", currentLoc.lat);
             cv.put("lng", currentLoc.lng);

             // Rows are matched on the woeid parameter, not on currentLoc.woeid, so the key cannot
             // be changed through this method.
             mDb.update("tbl_location", cv, "woeid=?",
                     new String[]{woeid});
         }
         catch (SQLException sQLException){
             Log.e(TAG, "addLocation >>"+ sQLException.toString());
             throw sQLException;
         }
     }
     
     /**
      * This method will check if location exists
      * @param woeid
      */
     public boolean checkLocationExist(String woeid)
     {
    	 boolean locationBoolean = false;
    	 
         try {
             String sql ="SELECT * FROM tbl_location where woeid = ?";

             Cursor cursor = mDb.rawQuery(sql, new String[]{woeid});

             // A single matching row is enough to return true; no further rows are read.
             if (cursor.moveToNext())
             {
            	 locationBoolean = true;

             }
             cursor.close();

         }
         	catch (SQLException sQLException){
             Log.e(TAG, "addLocation >>"+ sQLException.toString());
             throw sQLException;
         }
         
         return locationBoolean;
     }
	
     /**
 	 * Method to get current notification setting
 	 */
 	public void getCurrentNotif(){
 		 try {
 	            String sql ="SELECT * FROM tbl_setting";

 	            Cursor mCur = mDb.rawQuery(sql, null);
 	            
 	            // As in getsetting, the last row's values end up in Globalvar, and an empty table
 	            // leaves them unchanged.
 	            while (mCur.moveToNext())
 	            {
 	               
 	                Globalvar.current_morning =mCur.getInt(mCur.getColumnIndex("current_morning"));
 	                Globalvar.current_evening =mCur.getInt(mCur.getColumnIndex("current_evening"));
 	                if(Globalvar.DEBUG) Log.v("getCurrentNotif", ""+Globalvar.current_morning);
 	                if(Globalvar.DEBUG) Log.v("getCurrentNotif", ""+Globalvar.current_evening);
 	                
 	               
 	            }
 	            mCur.close();
 	        } catch (SQLException mSQLException) {
 	            Log.e(TAG, "getsetting >>"+ mSQLException.toString());
 	            throw mSQLException;
 	        }
 	}
 	
 	/**
 	 * Method to set current notification
 	 */
 	public void setcurrentNotify(){
 		try
        {
            ContentValues cv = new ContentValues();
            
            // Writes whatever Globalvar currently holds, so the caller must set current_morning
            // and current_evening before calling.
            cv.put("current_morning", Globalvar.current_morning );
            cv.put("current_evening", Globalvar.current_evening);

            String where = "1=1";
            mDb.update("tbl_setting", cv,where,null );
        }
        catch(SQLException sQLException){
            Log.e(TAG, "setcurrentNotify >>"+ sQLException.toString());
            throw sQLException;
        }
 	}
 	
 	/**
     * Method to set location notification on and off
     */
     public void setLocationNotify(String woeid, int status, boolean isMorning)
     {
         try
         {
             ContentValues cv = new ContentValues();
             
             // isMorning picks which single column to change. status is stored unchanged, but
             // getLocationItemArray treats only the value 1 as on.
             if(isMorning)
             {
             	cv.put("notify_morning", status);
             	if(Globalvar.DEBUG) Log.v("setLocationNotify","notify_morning = "+status);
             }
             else
             {
             	cv.put("notify_evening", status);
             	if(Globalvar.DEBUG) Log.v("setLocationNotify","notify_evening = "+status);
             }
                 mDb.update("tbl_location", cv, "woeid=?",
                     new String[]{woeid});
         }
         catch(SQLException sQLException){
             Log.e(TAG, "setcurrentNotify >>"+ sQLException.toString());
             throw sQLException;
         }
     }

     /**
      * Method to set notification time
      */
     public void setNotifyTime()
     {
         try
         {
         	// Uses the same "HH:mm" pattern that getsetting parses, so the values round-trip: a
         	// Date at 07:30 is stored as "07:30" and read back as 07:30.
         	SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm");

             ContentValues cv = new ContentValues();
             
             cv.put("notify_morning", timeformat.format( Globalvar.notify_morning ));
             cv.put("notify_evening", timeformat.format( Globalvar.notify_evening ));
             String where = "1=1";
             mDb.update("tbl_setting", cv,where,null );
         }
         catch(SQLException sQLException){
             Log.e(TAG, "setcurrentNotify >>"+ sQLException.toString());
             throw sQLException;
         }
     }
     
     	}
