/*
 * Lets SQLiteDatabase create its cursors through FrameworkSQLiteDatabase, with kind deciding how
 * the stored target is used.
 */
package app.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

public final class CursorFactoryAdapter implements SQLiteDatabase.CursorFactory {
    public final byte kind;
    /**
     * The target's type must match the kind: a SupportSQLiteQuery for kind 0, or a
     * SupportQueryFunction for any other kind. A mismatch makes newCursor throw
     * ClassCastException.
     */
    public final Object target;
    public CursorFactoryAdapter(byte kind, Object target) { this.kind = kind; this.target = target; }

    @Override
    public final Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
        final byte kind = this.kind;
        final Object target = this.target;

        // All four cursor arguments are passed through unchanged in both branches.
        switch (kind) {
            case 0:
                return FrameworkSQLiteDatabase.d((SupportSQLiteQuery) target, db, masterQuery, editTable, query);
            default:
                return FrameworkSQLiteDatabase.b((SupportQueryFunction) target, db, masterQuery, editTable, query);
        }
    }
}
