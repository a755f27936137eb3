package com.mcore.permission.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Created with the process (manifest provider), it keeps the application context for the
 * permission builder and the popups, which are called without one.
 */
public class MCorePermissionProvider extends ContentProvider {

    /**
     * Null until onCreate runs. After that it holds the provider's context for the life of the
     * process.
     */
    public static Context context;

    @Override
    public boolean onCreate() {
        // Providers are created before Application.onCreate, so this is set before any activity or
        // service runs.
        context = getContext();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Gives no data; the provider exists only for its onCreate.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
