/*
 * Four-argument function that casts its untyped inputs to the SQLite cursor-factory parameters. It
 * then passes them, with the stored query, to FrameworkSQLiteDatabase.h. CursorFactoryAdapter uses
 * it as its target for non-zero kinds.
 */
package app.core;

import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

import kotlin.jvm.functions.Function4;

public final class SupportQueryFunction implements Function4 {
    public final SupportSQLiteQuery query;
    public SupportQueryFunction(SupportSQLiteQuery query) {this.query = query;}

    @Override
    public final Object invoke(Object rawDb, Object rawDriver, Object rawTable, Object rawQuery)
    {
        SQLiteDatabase db = (SQLiteDatabase) rawDb;
        SQLiteCursorDriver masterQuery = (SQLiteCursorDriver) rawDriver;
        String editTable = (String) rawTable;
        SQLiteQuery sqliteQuery = (SQLiteQuery) rawQuery;
        return FrameworkSQLiteDatabase.h(this.query, db, masterQuery, editTable, sqliteQuery);
    }
}
