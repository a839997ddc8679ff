/*
 * Builds and fills the statement that writes a KeyValue into the kv table; a row that conflicts on
 * a unique column is replaced rather than rejected. bind must set all sixteen placeholders in the
 * same order as the column list in createQuery, so adding or moving a column means changing both
 * together.
 */
package com.android.module.db.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.android.module.db.entity.KeyValue

import app.core.ArrayEncoder

internal class KeyValueInsertAdapter : EntityInsertAdapter<KeyValue>() {
  protected override fun createQuery(): String {
    // nullif turns a bound id of 0 into NULL, so an entity carrying id 0 never stores 0 itself as
    // its id.
    return "INSERT OR REPLACE INTO `kv` (`key`,`valueString`,`valueBoolean`,`valueDouble`,`valueFloat`,`valueLong`,`valueInt`,`valueStringArray`,`valueDoubleArray`,`valueFloatArray`,`valueLongArray`,`valueIntArray`,`valueByteArray`,`groupId`,`id`,`time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0),?)"
  }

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
    // The boolean is stored as the integer 1 or 0.
    val _tmp: Int = if (entity.valueBoolean) 1 else 0
    statement.bindLong(3, _tmp.toLong())
    statement.bindDouble(4, entity.valueDouble)
    statement.bindDouble(5, entity.valueFloat.toDouble())
    statement.bindLong(6, entity.valueLong)
    statement.bindLong(7, entity.valueInt.toLong())
    // Each primitive array column holds the text that ArrayEncoder produces, not a blob.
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
    // Only the byte array is stored as a blob, and a null array stays SQL NULL.
    val _tmpValueByteArray: ByteArray? = entity.valueByteArray
    if (_tmpValueByteArray == null) {
      statement.bindNull(13)
    } else {
      statement.bindBlob(13, _tmpValueByteArray)
    }
    statement.bindLong(14, entity.groupId.toLong())
    statement.bindLong(15, entity.id.toLong())
    // The entity's modifyTime fills the column named time.
    statement.bindLong(16, entity.modifyTime)
  }
}
