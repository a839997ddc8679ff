/*
 * Rebuilds parcelled objects by reading fields one at a time, so each branch must read values with
 * exactly the order and types in which they were written; one mismatch shifts every later read. An
 * unknown type byte yields null from createFromParcel and a plain Object array from newArray.
 */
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

    public TypedParcelCreator(byte type) {
        this.type = type;
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        switch (this.type) {
            case 0:
                // Java evaluates arguments left to right, so this argument list is the read order:
                // two strings, an int decoded as a boolean (non-zero is true), scalar fields, five
                // typed arrays, a byte array, then two ints and a long.
                return new KeyValue(parcel.readString(), parcel.readString(), parcel.readInt() != 0, parcel.readDouble(), parcel.readFloat(), parcel.readLong(), parcel.readInt(), parcel.createStringArray(), parcel.createDoubleArray(), parcel.createFloatArray(), parcel.createLongArray(), parcel.createIntArray(), parcel.createByteArray(), parcel.readInt(), parcel.readInt(), parcel.readLong());
            case 1:
                // Uri and AssetFileDescriptor are read with VideoSource's class loader; the final
                // int becomes a boolean, non-zero meaning true.
                return new VideoSource(parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), (Uri) parcel.readParcelable(VideoSource.class.getClassLoader()), (AssetFileDescriptor) parcel.readParcelable(VideoSource.class.getClassLoader()), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readLong(), parcel.readString(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readDouble(), parcel.readInt(), parcel.readFloat(), parcel.readFloat(), parcel.readFloat(), parcel.readInt() != 0);
            case 2:
                // The fourteen scalar fields come first and interleave the sizes as test width,
                // render width, test height, render height; the constructor takes them in that
                // same order.
                String testVideoMimeType = parcel.readString();
                int testVideoWidth = parcel.readInt();
                int renderVideoWidth = parcel.readInt();
                int testVideoHeight = parcel.readInt();
                int renderVideoHeight = parcel.readInt();
                int frameTotal = parcel.readInt();
                long durationUs = parcel.readLong();
                int decodeFrameCount = parcel.readInt();
                int encodeFrameCount = parcel.readInt();
                int renderOutputFrameCount = parcel.readInt();
                long testBeginTime = parcel.readLong();
                long testDuration = parcel.readLong();
                long renderBeginTime = parcel.readLong();
                long renderDuration = parcel.readLong();
                // Each collection is a count followed by that many entries: a count of 3 reads
                // three ints, and 0 gives an empty list. A negative count makes the ArrayList or
                // HashMap constructor throw IllegalArgumentException before any entry is read.
                int checkedFrameCount = parcel.readInt();
                ArrayList checkedFrames = new ArrayList(checkedFrameCount);
                for (int i = 0; i != checkedFrameCount; i++) {
                    checkedFrames.add(Integer.valueOf(parcel.readInt()));
                }
                // Each map entry is an int key and then a long value, so a count of 2 reads int,
                // long, int, long; a repeated key keeps its later value.
                int testFrameSizeCount = parcel.readInt();
                HashMap testFrameSize = new HashMap(testFrameSizeCount);
                for (int i = 0; i != testFrameSizeCount; i++) {
                    testFrameSize.put(Integer.valueOf(parcel.readInt()), Long.valueOf(parcel.readLong()));
                }
                int renderFrameSizeCount = parcel.readInt();
                HashMap renderFrameSize = new HashMap(renderFrameSizeCount);
                for (int i = 0; i != renderFrameSizeCount; i++) {
                    renderFrameSize.put(Integer.valueOf(parcel.readInt()), Long.valueOf(parcel.readLong()));
                }
                int testDctFrameHashCount = parcel.readInt();
                HashMap testDctFrameHash = new HashMap(testDctFrameHashCount);
                for (int i = 0; i != testDctFrameHashCount; i++) {
                    testDctFrameHash.put(Integer.valueOf(parcel.readInt()), Long.valueOf(parcel.readLong()));
                }
                int renderDctFrameHashCount = parcel.readInt();
                HashMap renderDctFrameHash = new HashMap(renderDctFrameHashCount);
                for (int i = 0; i != renderDctFrameHashCount; i++) {
                    renderDctFrameHash.put(Integer.valueOf(parcel.readInt()), Long.valueOf(parcel.readLong()));
                }
                // Three trailing longs follow the four maps.
                long memorySize = parcel.readLong();
                long renderBitmapSize = parcel.readLong();
                long delayMillis = parcel.readLong();
                return new VideoTestResult(testVideoMimeType, testVideoWidth, renderVideoWidth, testVideoHeight, renderVideoHeight, frameTotal, durationUs, decodeFrameCount, encodeFrameCount, renderOutputFrameCount, testBeginTime, testDuration, renderBeginTime, renderDuration, checkedFrames, testFrameSize, renderFrameSize, testDctFrameHash, renderDctFrameHash, memorySize, renderBitmapSize, delayMillis);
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
                return new Object[i];
        }
    }
}
