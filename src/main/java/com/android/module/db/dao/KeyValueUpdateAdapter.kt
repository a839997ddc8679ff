/*
 * Builds and fills the statement that overwrites a kv row with every field of a KeyValue. The row
 * is found by the entity's id, which is bound a second time as the seventeenth placeholder. The
 * same id is also written back into the id column, so the row keeps its id. OR REPLACE makes a
 * uniqueness conflict delete the other conflicting row instead of failing the update.
 */
package com.android.module.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.android.module.db.entity.KeyValue

import app.core.ArrayEncoder

internal class KeyValueUpdateAdapter : EntityDeleteOrUpdateAdapter<KeyValue>() {
  protected override fun createQuery(): String {
    return "UPDATE OR REPLACE `kv` SET `key` = ?,`valueString` = ?,`valueBoolean` = ?,`valueDouble` = ?,`valueFloat` = ?,`valueLong` = ?,`valueInt` = ?,`valueStringArray` = ?,`valueDoubleArray` = ?,`valueFloatArray` = ?,`valueLongArray` = ?,`valueIntArray` = ?,`valueByteArray` = ?,`groupId` = ?,`id` = ?,`time` = ? WHERE `id` = ?"
  }

  /**
   * Unlike the insert, id is bound as it is, so an entity with id 0 only updates a row whose id is
   * 0.
   */
  protected override fun bind(statement: SQLiteStatement, entity: KeyValue) {
    val _tmpKey: String? = entity.key
    if (_tmpKey == null) {
      statement.bindNull(1)
    } else {
      statement.bindText(1, _tmpKey)
    }
    val _tmpValueString: String? = entity.valueString
    if (_tmpValueString == null) {
      statement.bindNull(2)
    } else {
      statement.bindText(2, _tmpValueString)
    }
    // Booleans become 1 or 0 and the float is widened to double, matching how the insert stores
    // them.
    val _tmp: Int = if (entity.valueBoolean) 1 else 0
    statement.bindLong(3, _tmp.toLong())
    statement.bindDouble(4, entity.valueDouble)
    statement.bindDouble(5, entity.valueFloat.toDouble())
    statement.bindLong(6, entity.valueLong)
    statement.bindLong(7, entity.valueInt.toLong())
    val _tmpStringArrayToJson: String = ArrayEncoder.encode(entity.valueStringArray)
    statement.bindText(8, _tmpStringArrayToJson)
    val _tmpDoubleArrayToJson: String = ArrayEncoder.encode(entity.valueDoubleArray)
    statement.bindText(9, _tmpDoubleArrayToJson)
    val _tmpFloatArrayToJson: String = ArrayEncoder.encode(entity.valueFloatArray)
    statement.bindText(10, _tmpFloatArrayToJson)
    val _tmpLongArrayToJson: String = ArrayEncoder.encode(entity.valueLongArray)
    statement.bindText(11, _tmpLongArrayToJson)
    val _tmpIntArrayToJson: String = ArrayEncoder.encode(entity.valueIntArray)
    statement.bindText(12, _tmpIntArrayToJson)
    val _tmpValueByteArray: ByteArray? = entity.valueByteArray
    if (_tmpValueByteArray == null) {
      statement.bindNull(13)
    } else {
      statement.bindBlob(13, _tmpValueByteArray)
    }
    statement.bindLong(14, entity.groupId.toLong())
    statement.bindLong(15, entity.id.toLong())
    statement.bindLong(16, entity.modifyTime)
    // This bind feeds the WHERE clause; without it that placeholder stays unbound, which SQLite
    // treats as NULL, so no row would match.
    statement.bindLong(17, entity.id.toLong())
  }
}
