package me.garrevo.cheshmakplussdk.eventlib.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import me.garrevo.cheshmakplussdk.eventlib.core.model.Event;

/**
 * The queue of events waiting for upload, one JSON text per row. One shared connection stays open;
 * before init, inserts are dropped and the queue reads as empty.
 */
public final class EventDatabase extends SQLiteOpenHelper {
    public static EventDatabase instance;

    private EventDatabase(Context context) {
        // Version 1. onUpgrade does nothing, so raising the version keeps the old table as it is.
        super(context, "garrevo_events.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising, so ordering by _id gives insertion order.
        db.execSQL("CREATE TABLE IF NOT EXISTS event (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Only the first call creates the helper; later contexts are ignored.
     */
    public static synchronized void init(Context context) {
        if (instance == null)
            instance = new EventDatabase(context.getApplicationContext());
    }

    public static EventDatabase getInstance() {
        return instance;
    }

    public static SQLiteDatabase getDatabase() {
        // Requires init, since instance is used without a check.
        return instance.getWritableDatabase();
    }

    /**
     * Callers on several threads close after each use, so the shared connection is kept open.
     */
    public static void closeDatabase() {
    }

    public static void insertEvent(String json) {
        if (instance == null) return;
        ContentValues values = new ContentValues();
        values.put("data", json);
        getDatabase().insert("event", null, values);
    }

    /**
     * Every queued event, oldest first; never null.
     */
    public static List<Event> getEvents() {
        List<Event> events = new ArrayList<>();
        if (instance == null) return events;
        // Reads the whole queue into memory in one pass.
        Cursor cursor = getDatabase().query("event", new String[]{"_id", "data"}, null, null, null, null, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                Event event = new Event();
                event.eventId = cursor.getLong(0);
                event.data = cursor.getString(1);
                events.add(event);
            }
        } finally {
            // Closed even when reading a row throws.
            cursor.close();
        }
        return events;
    }
}
