/*
 * Bundles the context, helper and open database that the downloads screen shares; the caller fills
 * helper and database after construction.
 */
package com.lorreno.free.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {

    public DatabaseHelper helper;
    public SQLiteDatabase database;
    public Context context;

    public DatabaseManager(Context activity) {
        this.context = activity;
    }
}
