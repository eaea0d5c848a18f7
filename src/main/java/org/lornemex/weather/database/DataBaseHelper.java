/*
 * Builds the database file on first run by running the SQL script from the app's assets inside one
 * transaction; an existing file is left untouched. The helper's own version hooks do nothing.
 * Callers run createDataBase before openDataBase. openDataBase opens the file directly in
 * read-write mode and keeps it in mDataBase until close.
 */
package org.lornemex.weather.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the app's database. createDataBase builds it once from the schema and seed in
 * assets/weather.sql; an existing database is left as it is.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "weather.db";
    private static final String DB_SCRIPT = "weather.sql";
    private final Context mContext;
    private SQLiteDatabase mDataBase;

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.mContext = context;
    }

    public void createDataBase() throws IOException {
        // Any existing file counts as built, so the script runs only while no file is present.
        if (mContext.getDatabasePath(DB_NAME).exists()) {
            return;
        }
        InputStream is = mContext.getAssets().open(DB_SCRIPT);
        ByteArrayOutputStream script = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        // Reads the whole script into memory before the database is touched.
        while ((length = is.read(buffer)) > 0) {
            script.write(buffer, 0, length);
        }
        is.close();

        // getWritableDatabase creates the empty file; onCreate adds nothing, so the script
        // supplies every table.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // One statement per ";"; the script holds none inside its values.
            for (String statement : script.toString("UTF-8").split(";")) {
                if (statement.trim().length() > 0) {
                    db.execSQL(statement);
                }
            }
            // Without this mark endTransaction rolls back, so a statement that throws leaves none
            // of the script applied.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Closes the connection used for the script; later access goes through openDataBase.
        close();
    }

    public void openDataBase() {
        mDataBase = SQLiteDatabase.openDatabase(mContext.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized void close() {
        // Closes the connection opened by openDataBase as well as the helper's own.
        if (mDataBase != null) {
            mDataBase.close();
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables come from createDataBase.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
