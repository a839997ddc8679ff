/*
 * Holds one key-value record whose single row has a slot for each supported value type, plus a
 * group id, a row id and a modification time. The dao adapters bind it to SQL statements, and it
 * can be flattened into an Android Parcel. equals and hashCode are written by hand so that the
 * array fields compare by content.
 */
package com.android.module.db.entity

import android.os.Parcel
import android.os.Parcelable

import app.core.TypedParcelCreator

/**
 * Every field is a var, so an instance used as a hash key must not change while stored, since
 * hashCode reads all of them.
 */
data class KeyValue(
  var key: String?,
  var valueString: String?,
  var valueBoolean: Boolean,
  var valueDouble: Double,
  var valueFloat: Float,
  var valueLong: Long,
  var valueInt: Int,
  var valueStringArray: Array<String>?,
  var valueDoubleArray: DoubleArray?,
  var valueFloatArray: FloatArray?,
  var valueLongArray: LongArray?,
  var valueIntArray: IntArray?,
  var valueByteArray: ByteArray?,
  var groupId: Int,
  var id: Int,
  var modifyTime: Long
) : Parcelable {

  /**
   * Fields are written in declaration order, with the boolean as 1 or 0; whatever rebuilds the
   * object must read them back in exactly this order.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(key)
    parcel.writeString(valueString)
    parcel.writeInt(if (valueBoolean) 1 else 0)
    parcel.writeDouble(valueDouble)
    parcel.writeFloat(valueFloat)
    parcel.writeLong(valueLong)
    parcel.writeInt(valueInt)
    parcel.writeStringArray(valueStringArray)
    parcel.writeDoubleArray(valueDoubleArray)
    parcel.writeFloatArray(valueFloatArray)
    parcel.writeLongArray(valueLongArray)
    parcel.writeIntArray(valueIntArray)
    parcel.writeByteArray(valueByteArray)
    parcel.writeInt(groupId)
    parcel.writeInt(id)
    parcel.writeLong(modifyTime)
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * A data class's generated equals would compare arrays by reference; this one compares their
   * contents instead.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as KeyValue

    if (key != other.key) return false
    if (valueString != other.valueString) return false
    if (valueBoolean != other.valueBoolean) return false
    if (valueDouble != other.valueDouble) return false
    if (valueFloat != other.valueFloat) return false
    if (valueLong != other.valueLong) return false
    if (valueInt != other.valueInt) return false
    // These nullable contentEquals calls treat two nulls as equal and null against non-null as
    // unequal, the same rule the byte array branch spells out.
    if (!valueStringArray.contentEquals(other.valueStringArray)) return false
    if (!valueDoubleArray.contentEquals(other.valueDoubleArray)) return false
    if (!valueFloatArray.contentEquals(other.valueFloatArray)) return false
    if (!valueLongArray.contentEquals(other.valueLongArray)) return false
    if (!valueIntArray.contentEquals(other.valueIntArray)) return false
    if (valueByteArray != null) {
      if (other.valueByteArray == null) return false
      if (!valueByteArray.contentEquals(other.valueByteArray)) return false
    } else if (other.valueByteArray != null) return false
    if (groupId != other.groupId) return false
    if (id != other.id) return false
    if (modifyTime != other.modifyTime) return false

    return true
  }

  /**
   * Mixes every field in equals order with the factor 31, using content hashes for arrays and 0
   * for nulls, so equal objects hash alike.
   */
  override fun hashCode(): Int {
    var result = key?.hashCode() ?: 0
    result = 31 * result + (valueString?.hashCode() ?: 0)
    result = 31 * result + valueBoolean.hashCode()
    result = 31 * result + valueDouble.hashCode()
    result = 31 * result + valueFloat.hashCode()
    result = 31 * result + valueLong.hashCode()
    result = 31 * result + valueInt
    result = 31 * result + (valueStringArray?.contentHashCode() ?: 0)
    result = 31 * result + (valueDoubleArray?.contentHashCode() ?: 0)
    result = 31 * result + (valueFloatArray?.contentHashCode() ?: 0)
    result = 31 * result + (valueLongArray?.contentHashCode() ?: 0)
    result = 31 * result + (valueIntArray?.contentHashCode() ?: 0)
    result = 31 * result + (valueByteArray?.contentHashCode() ?: 0)
    result = 31 * result + groupId
    result = 31 * result + id
    result = 31 * result + modifyTime.hashCode()
    return result
  }

  companion object {
    @Suppress("UNCHECKED_CAST")
    @JvmField
    val CREATOR: Parcelable.Creator<KeyValue> = TypedParcelCreator(0) as Parcelable.Creator<KeyValue>
  }
}
