/*
 * Defines the SQLite schema for a database that records downloaded files, one row per file with
 * its stored file name, caption and username, all required.
 */
package com.lorreno.free.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Database version 1; raising this number makes SQLiteOpenHelper call onUpgrade the next
        // time an existing database is opened.
        super(context, "LORRENO_DOWNLOADEDFILES.DB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets the statement run without error if the table is already present.
        String query = "create table IF NOT EXISTS DOWNLOADED(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "file_name TEXT NOT NULL, " +
                "caption TEXT NOT NULL , " +
                "username TEXT NOT NULL " +
                "); ";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every stored row, because the table is dropped and then recreated
        // with the same schema.
        db.execSQL("DROP TABLE IF EXISTS DOWNLOADED");
        String query = "create table IF NOT EXISTS DOWNLOADED(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "file_name TEXT NOT NULL, " +
                "caption TEXT NOT NULL , " +
                "username TEXT NOT NULL " +
                "); ";
        db.execSQL(query);
    }
}
