/*
 * Stand-in for the main benchmark app's DataContentProvider (another program, not here). It is
 * declared nowhere: the start (--provider) and the tests register it under
 * "<main app id>.DataContentProvider". getType answers what the main app would (its load type,
 * OpenGL ES level and render type); insert and delete record what they got.
 */
package mainapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class DataContentProvider extends ContentProvider {
    public String loadType = "3";
    public String gles = "GlES_3_2";
    public String renderType = "deferred";
    public final List<ContentValues> inserted = new ArrayList<>();
    public final List<String> deleted = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String suffix = "/vnd." + uri.getAuthority();
        switch (uri.getLastPathSegment()) {
            case "type2":
                return loadType;
            case "gles":
                return "vnd.android.cursor." + gles + suffix;
            case "type":
                return "vnd.android.cursor." + renderType + suffix;
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        inserted.add(new ContentValues(values));
        return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        deleted.add(uri + "?" + selection);
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
