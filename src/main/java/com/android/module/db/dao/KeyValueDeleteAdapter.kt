/*
 * Removes one KeyValue row from the kv table by matching its id alone, so every other field of the
 * passed entity is ignored.
 */
package com.android.module.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.android.module.db.entity.KeyValue

internal class KeyValueDeleteAdapter : EntityDeleteOrUpdateAdapter<KeyValue>() {
  protected override fun createQuery(): String {
    return "DELETE FROM `kv` WHERE `id` = ?"
  }

  protected override fun bind(statement: SQLiteStatement, entity: KeyValue) {
    statement.bindLong(1, entity.id.toLong())
  }
}
