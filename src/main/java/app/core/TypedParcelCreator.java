package app.core;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.module.db.entity.KeyValue;
import com.android.module.graphics.video.model.VideoSource;
import com.android.module.graphics.video.model.VideoTestResult;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One creator serves three types chosen by the type byte: 0 KeyValue, 1 VideoSource and 2
 * VideoTestResult; any other value has none. createFromParcel and newArray must keep the same
 * mapping.
 */
public final class TypedParcelCreator implements Parcelable.Creator {
    public final byte type;

    public TypedParcelCreator(byte b) {
        this.type = b;
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        switch (this.type) {
            case 0:
                // Reads must follow the writer's order exactly, because a parcel carries no field
                // names. Swapping two reads of the same type silently mixes values. A boolean
                // travels as an int, where nonzero means true.
                return new KeyValue(parcel.readString(), parcel.readString(), parcel.readInt() != 0, parcel.readDouble(), parcel.readFloat(), parcel.readLong(), parcel.readInt(), parcel.createStringArray(), parcel.createDoubleArray(), parcel.createFloatArray(), parcel.createLongArray(), parcel.createIntArray(), parcel.createByteArray(), parcel.readInt(), parcel.readInt(), parcel.readLong());
            case 1:
                return new VideoSource(parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), (Uri) parcel.readParcelable(VideoSource.class.getClassLoader()), (AssetFileDescriptor) parcel.readParcelable(VideoSource.class.getClassLoader()), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readLong(), parcel.readString(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readDouble(), parcel.readInt(), parcel.readFloat(), parcel.readFloat(), parcel.readFloat(), parcel.readInt() != 0);
            case 2:
                String readString = parcel.readString();
                int readInt = parcel.readInt();
                int readInt2 = parcel.readInt();
                int readInt3 = parcel.readInt();
                int readInt4 = parcel.readInt();
                int readInt5 = parcel.readInt();
                long readLong = parcel.readLong();
                int readInt6 = parcel.readInt();
                int readInt7 = parcel.readInt();
                int readInt8 = parcel.readInt();
                long readLong2 = parcel.readLong();
                long readLong3 = parcel.readLong();
                long readLong4 = parcel.readLong();
                long readLong5 = parcel.readLong();
                int readInt9 = parcel.readInt();
                // Each list or map is written as a count followed by its entries. For example, a
                // map count of 2 is followed by int key, long value, int key, long value.
                ArrayList arrayList = new ArrayList(readInt9);
                for (int i = 0; i != readInt9; i++) {
                    arrayList.add(Integer.valueOf(parcel.readInt()));
                }
                int readInt10 = parcel.readInt();
                // All four maps have the same int-to-long layout, so only their read order tells
                // them apart.
                HashMap hashMap5 = new HashMap(readInt10);
                for (int i2 = 0; i2 != readInt10; i2++) {
                    hashMap5.put(Integer.valueOf(parcel.readInt()), Long.valueOf(parcel.readLong()));
                }
                int readInt11 = parcel.readInt();
                HashMap hashMap6 = new HashMap(readInt11);
                for (int i3 = 0; i3 != readInt11; i3++) {
                    hashMap6.put(Integer.valueOf(parcel.readInt()), Long.valueOf(parcel.readLong()));
                }
                int readInt12 = parcel.readInt();
                HashMap hashMap7 = new HashMap(readInt12);
                for (int i4 = 0; i4 != readInt12; i4++) {
                    hashMap7.put(Integer.valueOf(parcel.readInt()), Long.valueOf(parcel.readLong()));
                }
                int readInt13 = parcel.readInt();
                HashMap hashMap8 = new HashMap(readInt13);
                for (int i5 = 0; i5 != readInt13; i5++) {
                    hashMap8.put(Integer.valueOf(parcel.readInt()), Long.valueOf(parcel.readLong()));
                }
                long readLong6 = parcel.readLong();
                long readLong7 = parcel.readLong();
                long readLong8 = parcel.readLong();
                return new VideoTestResult(readString, readInt, readInt2, readInt3, readInt4, readInt5, readLong, readInt6, readInt7, readInt8, readLong2, readLong3, readLong4, readLong5, arrayList, hashMap5, hashMap6, hashMap7, hashMap8, readLong6, readLong7, readLong8);
            default:
                return null;
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        switch (this.type) {
            case 0:
                return new KeyValue[i];
            case 1:
                return new VideoSource[i];
            case 2:
                return new VideoTestResult[i];
            default:
                // Must use the same type byte mapping as createFromParcel.
                return new Object[i];
        }
    }
}
