/*
 * Declares a Room database at schema version 3 whose only table comes from the KeyValue entity,
 * with CollectionFactory as its type converter. It also holds two hand-written migrations that add
 * nullable columns to the kv table. Upgrading from version 1 runs them in order, 1 to 2 and then 2
 * to 3. Existing rows keep their data and read null in each new column.
 */
package com.android.module.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.media.CollectionFactory
import com.android.module.db.entity.KeyValue

/**
 * The version here must equal the end version of the newest Migration, so a schema change needs a
 * new Migration(3, 4).
 */
@Database(entities = [KeyValue::class], exportSchema = false, version = 3)
@TypeConverters(CollectionFactory::class)
abstract class DBHelper : RoomDatabase() {
    companion object {

        /**
         * Adds five TEXT columns, one for each array kind. None has a default, so old rows get
         * null.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE kv  ADD COLUMN valueStringArray TEXT")
                database.execSQL("ALTER TABLE kv  ADD COLUMN valueDoubleArray TEXT")
                database.execSQL("ALTER TABLE kv  ADD COLUMN valueFloatArray TEXT")
                database.execSQL("ALTER TABLE kv  ADD COLUMN valueLongArray TEXT")
                database.execSQL("ALTER TABLE kv  ADD COLUMN valueIntArray TEXT")
            }
        }

        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Byte arrays get a BLOB column rather than TEXT.
                database.execSQL("ALTER TABLE kv  ADD COLUMN valueByteArray BLOB")
            }
        }

    }

}
