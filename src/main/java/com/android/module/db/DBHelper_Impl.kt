/*
 * Provides the database subclass that Room instantiates. It answers Room's setup calls for the
 * invalidation tracker, the converter requirements, table clearing, auto-migrations and the open
 * delegate. It also builds the DAO lazily against this instance. All of these setup calls refer to
 * the single table "kv".
 */
package com.android.module.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegateMarker
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import app.media.CollectionFactory
import com.android.module.db.dao.KeyValueDao_Impl
import kotlin.reflect.KClass

class DBHelper_Impl : DBHelper() {

    companion object {

        const val state = 0

    }

    @JvmField
    val lazyDao = lazy {
        KeyValueDao_Impl(this@DBHelper_Impl)
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        val shadowTablesMap = mutableMapOf<String, String>()
        val viewTables = mutableMapOf<String, Set<String>>()
        // There are no shadow tables or views, so observers are invalidated only by writes to
        // "kv".
        return InvalidationTracker(this, shadowTablesMap, viewTables, "kv")
    }

    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val requiredTypeConverterClasses = mutableMapOf<KClass<*>, List<KClass<*>>>()
        // The empty list records that CollectionFactory depends on no other converter.
        requiredTypeConverterClasses[CollectionFactory::class] = emptyList()
        return requiredTypeConverterClasses
    }

    override fun clearAllTables() {
        // Passing false tells Room the schema has no foreign keys, so it deletes from kv without
        // deferring constraint checks.
        performClear(false, "kv")
    }

    override fun getRequiredAutoMigrationSpecClasses(): MutableSet<KClass<out AutoMigrationSpec>> {
        return mutableSetOf()
    }

    /**
     * No auto-migrations exist, so this contributes no Migration objects.
     */
    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): MutableList<Migration> {
        return mutableListOf()
    }

    override fun createOpenDelegate(): RoomOpenDelegateMarker = OpenDelegate(this)

}
