/*
 * Stand-in for the device's media provider (MediaStore, authority "media"): the images and video
 * tables over SQLite, used by the start and the tests through
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package com.belrotor.gallery.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {

    private static final String[] TABLES = {"images", "video", "images", "video"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/images/media", 0);
        MATCHER.addURI("media", "external/video/media", 1);
        MATCHER.addURI("media", "external/images/media/#", 2);
        MATCHER.addURI("media", "external/video/media/#", 3);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media_stub.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (int i = 0; i < 2; i++) {
                    db.execSQL("CREATE TABLE " + TABLES[i] + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                            + " _display_name TEXT, title TEXT, description TEXT, mime_type TEXT, date_added INTEGER,"
                            + " date_modified INTEGER, datetaken INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
                            + " duration INTEGER, _size INTEGER, orientation INTEGER)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        Cursor cursor = helper.getReadableDatabase().query(TABLES[match], projection, where(match, selection),
                args(uri, match, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        fillFromData(row);
        long now = System.currentTimeMillis() / 1000;
        if (!row.containsKey("_display_name")) {
            row.put("_display_name", new File(row.getAsString("_data")).getName());
        }
        if (!row.containsKey("date_added")) {
            row.put("date_added", now);
        }
        if (!row.containsKey("date_modified")) {
            row.put("date_modified", now);
        }
        long id = helper.getWritableDatabase().insert(TABLES[match(uri)], null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        int count = helper.getWritableDatabase().delete(TABLES[match], where(match, selection), args(uri, match, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        ContentValues row = new ContentValues(values);
        fillFromData(row);
        int count = helper.getWritableDatabase().update(TABLES[match], row, where(match, selection), args(uri, match, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI in this stub; Android's media provider answers with the MIME
        // type of the item or collection.
        return null;
    }

    /** As Android does: the bucket is the parent folder of _data, whatever the caller gave. */
    private static void fillFromData(ContentValues row) {
        if (row.containsKey("_data")) {
            File parent = new File(row.getAsString("_data")).getParentFile();
            row.put("bucket_id", String.valueOf(parent.getPath().toLowerCase().hashCode()));
            row.put("bucket_display_name", parent.getName());
        }
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            // Only the external images and video tables, as collections or single rows, are known
            // here; Android's media provider also serves audio, files and other volumes, which
            // throw in this stub.
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return match;
    }

    private static String where(int match, String selection) {
        return match < 2 ? selection : DatabaseUtils.concatenateWhere(selection, "_id=?");
    }

    private static String[] args(Uri uri, int match, String[] selectionArgs) {
        return match < 2 ? selectionArgs : DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
    }
}
