/*
 * Persists string key/value pairs in one SQLite table and serves the set, get, remove, clear and
 * key-listing plugin calls. Calls that take a key check it on the caller's thread and reject at
 * once when it is null or empty. Every database operation then runs on the shared executor. Each
 * task opens the database through this helper, closes it with try-with-resources, and settles the
 * call from the executor thread.
 */
package com.sytebex.plugins.essentials.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class KeyValueStore extends SQLiteOpenHelper {

    private static final String TAG = "CustomLog.EssentialsPlugin.KeyValueStore";
    private static final String DATABASE_NAME = "essentials_storage.db";
    /**
     * Raising this number runs onUpgrade on the next open, and onUpgrade discards every stored
     * item.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String TABLE_NAME = "kvs";
    /**
     * Primary key, so each key exists at most once; setItem's replace-on-conflict insert relies on
     * this to act as an upsert.
     */
    private static final String COL_KEY = "item_key";
    private static final String COL_VALUE = "item_value";

    private final Context context;
    private final ExecutorService executor;

    public KeyValueStore(Context context, ExecutorService executor) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        this.executor = executor;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // Write-ahead logging lets reads proceed alongside a write instead of waiting for it.
        db.enableWriteAheadLogging();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "Creating KeyValueStore database table: " + TABLE_NAME);
        String createTableQuery = "CREATE TABLE " + TABLE_NAME + " (" +
                COL_KEY + " TEXT PRIMARY KEY, " +
                COL_VALUE + " TEXT)";
        db.execSQL(createTableQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Upgrading KeyValueStore database from " + oldVersion + " to " + newVersion);
        // Dropping the table loses all pairs; onCreate then rebuilds it empty with the current
        // schema.
        String dropTableQuery = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(dropTableQuery);
        onCreate(db);
    }

    public void setItem(final PluginCall call) {
        final String key = call.getString("key");
        // Null when the argument is absent. It is stored as SQL NULL, so getItem later returns
        // null just as it does for a missing key.
        final String value = call.getString("value"); // Value can be null

        if (key == null || key.isEmpty()) {
            Log.e(TAG + ".setItem", "Key is null or empty. Rejecting call.");
            call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.KEY_VALUE_STORE.key_required");
            return;
        }

        executor.execute(() -> {
            try (SQLiteDatabase db = this.getWritableDatabase()) {
                ContentValues values = new ContentValues();
                values.put(COL_KEY, key);
                values.put(COL_VALUE, value); // ContentValues handles null correctly

                // CONFLICT_REPLACE removes any row with the same key before inserting. For
                // example, setting "a" to "1" and then to "2" leaves one row holding "2". The
                // method returns the row id, or -1 on failure, which rejects with write_failed.
                long result = db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

                if (result != -1) {
                    call.resolve();
                } else {
                    Log.e(TAG + ".setItem", "Failed to write to database for key: " + key);
                    call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.KEY_VALUE_STORE.write_failed");
                }
            } catch (Exception e) {
                Log.e(TAG + ".setItem", "Error writing storage item for key: " + key, e);
                call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.KEY_VALUE_STORE.write_failed", e);
            }
        });
    }

    public void getItem(final PluginCall call) {
        final String key = call.getString("key");

        if (key == null || key.isEmpty()) {
            Log.e(TAG + ".getItem", "Key is null or empty. Rejecting call.");
            call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.KEY_VALUE_STORE.key_required");
            return;
        }

        executor.execute(() -> {
            try (SQLiteDatabase db = this.getReadableDatabase()) {
                String[] projection = {COL_VALUE};
                String selection = COL_KEY + "=?";
                String[] selectionArgs = {key};

                // The key is bound through selectionArgs rather than spliced into the SQL, and the
                // primary key means at most one row matches.
                try (Cursor cursor = db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, null)) {
                    JSObject result = new JSObject();

                    if (cursor != null && cursor.moveToFirst()) {
                        result.put("value", cursor.getString(0));
                        call.resolve(result);
                    } else {
                        // A missing key and a stored null both resolve as value null, so this
                        // method cannot tell them apart.
                        result.put("value", null);
                        call.resolve(result);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG + ".getItem", "Error reading storage item for key: " + key, e);
                call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.KEY_VALUE_STORE.read_failed", e);
            }
        });
    }

    public void removeItem(final PluginCall call) {
        final String key = call.getString("key");

        if (key == null || key.isEmpty()) {
            Log.e(TAG + ".removeItem", "Key is null or empty. Rejecting call.");
            call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.KEY_VALUE_STORE.key_required");
            return;
        }

        executor.execute(() -> {
            try (SQLiteDatabase db = this.getWritableDatabase()) {
                String selection = COL_KEY + "=?";
                String[] selectionArgs = {key};
                // The deleted-row count is ignored, so removing an absent key still resolves.
                db.delete(TABLE_NAME, selection, selectionArgs);
                call.resolve();
            } catch (Exception e) {
                Log.e(TAG + ".removeItem", "Error removing storage item for key: " + key, e);
                call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.KEY_VALUE_STORE.delete_failed", e);
            }
        });
    }

    public void clear(final PluginCall call) {
        executor.execute(() -> {
            try (SQLiteDatabase db = this.getWritableDatabase()) {
                // A null where-clause deletes every row but keeps the table.
                db.delete(TABLE_NAME, null, null);
                call.resolve();
            } catch (Exception e) {
                Log.e(TAG + ".clear", "Error clearing storage.", e);
                call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.KEY_VALUE_STORE.clear_failed", e);
            }
        });
    }

    public void getKeys(final PluginCall call) {
        executor.execute(() -> {
            try (SQLiteDatabase db = this.getReadableDatabase()) {
                String[] columns = {COL_KEY};
                // No ORDER BY is given, so keys come back in SQLite's scan order. An empty table
                // resolves with an empty keys array.
                try (Cursor cursor = db.query(TABLE_NAME, columns, null, null, null, null, null)) {
                    List<String> keys = new ArrayList<>();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            keys.add(cursor.getString(0));
                        }
                    }
                    JSObject result = new JSObject();
                    result.put("keys", new JSArray(keys));
                    call.resolve(result);
                }
            } catch (Exception e) {
                Log.e(TAG + ".getKeys", "Error getting keys.", e);
                call.reject("SHARED.ERROR_MAPPINGS.ESSENTIALS_PLUGIN.KEY_VALUE_STORE.get_keys_failed", e);
            }
        });
    }
}
