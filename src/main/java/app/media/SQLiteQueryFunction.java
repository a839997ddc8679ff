package app.media;

import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

import kotlin.jvm.functions.Function4;

/**
 * Four-argument function that casts its untyped arguments to a database, a cursor driver, an
 * edit-table name and a query, then passes them with the captured SupportSQLiteQuery to the static
 * FrameworkSQLiteDatabase.h, returning its result unchanged.
 */
public final class SQLiteQueryFunction implements Function4 {
    public final SupportSQLiteQuery supportQuery;

    public SQLiteQueryFunction(SupportSQLiteQuery supportSQLiteQuery) {
        this.supportQuery = supportSQLiteQuery;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        // The order is fixed; an argument of the wrong type throws ClassCastException before h
        // runs.
        SQLiteDatabase database = (SQLiteDatabase) obj;
        SQLiteCursorDriver driver = (SQLiteCursorDriver) obj2;
        String editTable = (String) obj3;
        SQLiteQuery query = (SQLiteQuery) obj4;
        return FrameworkSQLiteDatabase.h(this.supportQuery, database, driver, editTable, query);
    }
}
