/*
 * Small static helpers grouped together. They cover a sine formula, sizes and element reads for
 * CharSequences and Kotlin unsigned arrays, string building, and a missing-key error builder. A
 * type-switched closeResource ends AutoCloseables, executors, TypedArrays and media retrievers the
 * way each type requires. The element readers box one element and pass it to a caller's Function1,
 * returning whatever that function yields.
 */
package app.core;

import android.content.res.TypedArray;
import android.media.MediaCodecInfo;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import androidx.savedstate.SavedStateReaderKt;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import kotlin.KotlinNothingValueException;
import kotlin.UByte;
import kotlin.UByteArray;
import kotlin.UInt;
import kotlin.UIntArray;
import kotlin.ULong;
import kotlin.ULongArray;
import kotlin.UShort;
import kotlin.UShortArray;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.text.StringsKt;

public abstract class MediaUtilsKt {
    public static double scaledSine(double angle, double amplitude, double offset) {
        // Computes sin(angle) * amplitude + offset; for example angle π/2, amplitude 2 and offset
        // 1 give 3.0.
        return (Math.sin(angle) * amplitude) + offset;
    }

    public static int charSequenceSize(CharSequence charSequence, Function1 transform) {
        return charSequence.length();
    }

    public static int ubyteArraySize(byte[] array, Function1 transform, byte[] source) {
        // The count comes from source alone, through UByteArray.getSize_impl.
        return UByteArray.getSize_impl(source);
    }

    public static int uintArraySize(int[] array, Function1 transform, int[] source) {
        return UIntArray.getSize_impl(source);
    }

    public static int ulongArraySize(long[] array, Function1 transform, long[] source) {
        return ULongArray.getSize_impl(source);
    }

    public static int ushortArraySize(short[] array, Function1 transform, short[] source) {
        return UShortArray.getSize_impl(source);
    }

    public static Object transformChar(CharSequence charSequence, int index, Function1 transform) {
        // Boxes the char at index before passing it to transform; charAt throws for an index
        // outside 0 to length - 1.
        return transform.invoke(Character.valueOf(charSequence.charAt(index)));
    }

    public static Object transformUByte(byte[] array, int index, Function1 transform) {
        // Reads the byte at index as a UByte and boxes it, so transform receives a UByte object,
        // not a raw byte.
        return transform.invoke(UByte.box_impl(UByteArray.get_w2LRezQ(array, index)));
    }

    public static Object transformUInt(int[] array, int index, Function1 transform) {
        // Reads the int at index as a UInt and boxes it before calling transform.
        return transform.invoke(UInt.box_impl(UIntArray.get_pVg5ArA(array, index)));
    }

    public static Object transformULong(long[] array, int index, Function1 transform) {
        // Reads the long at index as a ULong and boxes it before calling transform.
        return transform.invoke(ULong.box_impl(ULongArray.get_s_VKNKU(array, index)));
    }

    public static Object transformUShort(short[] array, int index, Function1 transform) {
        // Reads the short at index as a UShort and boxes it before calling transform.
        return transform.invoke(UShort.box_impl(UShortArray.get_Mh2AYeg(array, index)));
    }

    public static StringBuilder concat(String first, String second, String third) {
        // Returns the builder rather than a String, so callers can keep appending.
        return new StringBuilder(first).append(second).append(third);
    }

    public static Iterator sequenceIterator(Sequence sequence, Function1 transform) {
        return sequence.iterator();
    }

    public static KotlinNothingValueException missingKey(String key) {
        SavedStateReaderKt.keyOrValueNotFoundError(key);
        // Returning the exception lets a caller write throw missingKey(key) where an expression is
        // needed.
        return new KotlinNothingValueException();
    }

    // Closes or releases the given resource according to its type.
    public static void closeResource(AutoCloseable closeable) throws Exception {
        boolean interrupted = false;
        // A null argument fails every instanceof test and ends in IllegalArgumentException at the
        // bottom.
        if (closeable instanceof AutoCloseable) {
            closeable.close();
            return;
        }
        if (closeable instanceof ExecutorService) {
            ExecutorService executorService = (ExecutorService) closeable;
            // The common ForkJoinPool is never shut down; an executor that has already terminated
            // is also left alone.
            if (executorService != ForkJoinPool.commonPool()) {
                boolean isTerminated = executorService.isTerminated();
                if (!isTerminated) {
                    executorService.shutdown();
                    boolean terminated = isTerminated;
                    while (!terminated) {
                        try {
                            // Waits in one-day slices until termination, looping again after each
                            // interrupt.
                            terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                        } catch (InterruptedException e) {
                            if (!interrupted) {
                                // shutdownNow is called only on the first interrupt; later
                                // interrupts just continue the wait.
                                executorService.shutdownNow();
                                interrupted = true;
                            }
                        }
                    }
                    if (interrupted) {
                        // Restores the interrupt status after termination, so the caller still
                        // sees that the thread was interrupted.
                        Thread.currentThread().interrupt();
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        if (closeable instanceof TypedArray) {
            ((TypedArray) closeable).recycle();
            return;
        }
        if (closeable instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) closeable).release();
        } else if (closeable instanceof MediaDrm) {
            ((MediaDrm) closeable).release();
        } else {
            // Any type not handled above ends in IllegalArgumentException.
            ErrorReporter.illegalArgument();
        }
    }

    public static boolean codecNameMatches(MediaCodecInfo mediaCodecInfo, String fragment) {
        String name = mediaCodecInfo.getName();
        return StringsKt.m(name, fragment);
    }
}
