/*
 * Keeps the cached conversations in one table of the app's private SQLite file. Each helper opens
 * its own connection and closes it. replaceConversations swaps the whole table in one transaction,
 * so a failure part way through keeps the old rows.
 */
package lk.letsta.whitelabel.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;

import java.util.List;

import lk.letsta.whitelabel.MainApp;

/**
 * The app's local database: the cached conversations, each kept by its id with the JSON that the
 * backend sent.
 */
public class LTDatabaseUtils {

    public static final String TABLE_CONVERSATIONS = "conversations";

    /**
     * The caller closes it.
     */
    public static SQLiteDatabase open() {
        SQLiteDatabase db = MainApp.getContext().openOrCreateDatabase("whitelabel.db", Context.MODE_PRIVATE, null);
        // The table is created on each open if it is absent, so callers need no separate setup
        // step.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CONVERSATIONS + " (id TEXT PRIMARY KEY, data TEXT NOT NULL)");
        return db;
    }

    public static void clearDatabase() {
        try (SQLiteDatabase db = open()) {
            db.delete(TABLE_CONVERSATIONS, null, null);
        }
    }

    public static void replaceConversations(List<JsonObject> conversations) {
        try (SQLiteDatabase db = open()) {
            db.beginTransaction();
            try {
                db.delete(TABLE_CONVERSATIONS, null, null);
                for (JsonObject conversation : conversations) {
                    ContentValues values = new ContentValues();
                    // An object without an 'id' member throws here; the transaction then ends
                    // without being marked successful, and the old rows stay.
                    values.put("id", conversation.get("id").getAsString());
                    values.put("data", conversation.toString());
                    // If one list holds duplicate ids, the last object wins, because
                    // CONFLICT_REPLACE overwrites the earlier row.
                    db.insertWithOnConflict(TABLE_CONVERSATIONS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}
