/*
 * Stores starred recipes in a single SQLite table and hands them back as string maps. The helper
 * creates the table the first time the database is opened. store_data and RemoveItem write through
 * getWritableDatabase and read_data reads through getReadableDatabase. None of them closes the
 * database; that is left to the caller's close() on the helper.
 */
package com.taldario.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's starred recipes, kept on the device in SQLite. Each row holds the recipe rif, its
 * language and its type; a rif is stored once.
 */
public class DbManagev2 extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "starred_v2.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "starred";

    public DbManagev2(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // rif is UNIQUE so that store_data's conflict rule has a row to replace, and the
        // AUTOINCREMENT id records the starring order that read_data sorts by.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "rif TEXT NOT NULL UNIQUE, "
                + "language TEXT, "
                + "type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    /**
     * Stars a recipe. Starring a rif again replaces its row.
     */
    public void store_data(String rif, String language, String type) {
        ContentValues values = new ContentValues();
        values.put("rif", rif);
        values.put("language", language);
        values.put("type", type);
        // CONFLICT_REPLACE deletes the clashing row and inserts a new one, so re-starring a rif
        // gives it a fresh, higher id and moves it to the end of read_data's list.
        getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void RemoveItem(String rif) {
        // A rif that is not stored deletes no rows and raises nothing.
        getWritableDatabase().delete(TABLE_NAME, "rif = ?", new String[]{rif});
    }

    /**
     * Every starred recipe in the order it was starred, as maps with the keys rif, language and
     * type.
     */
    public List<Map<String, String>> read_data() {
        // An empty table gives an empty list, never null.
        List<Map<String, String>> result = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_NAME,
                new String[]{"rif", "language", "type"},
                null, null, null, null, "id ASC");
        try {
            while (cursor.moveToNext()) {
                Map<String, String> item = new HashMap<>();
                // Columns are read by position, matching the projection order rif, language, type;
                // a NULL column comes back as a null map value.
                item.put("rif", cursor.getString(0));
                item.put("language", cursor.getString(1));
                item.put("type", cursor.getString(2));
                result.add(item);
            }
        } finally {
            // The finally block closes the cursor even when reading a row throws.
            cursor.close();
        }
        return result;
    }
}
