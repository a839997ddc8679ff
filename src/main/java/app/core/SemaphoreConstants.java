/*
 * Semaphore tuning integers that can be overridden through the named system properties and are
 * read once at class load, plus four named ErrorFactory markers.
 */
package app.core;

abstract public class SemaphoreConstants
{
	public static final int MAX_SPIN_CYCLES = BenchmarkHelper.getIntProperty(
	  "kotlinx.coroutines.semaphore.maxSpinCycles", 100, 12);
	/**
	 * The four markers are separate instances, so they differ by reference even though all of them
	 * use kind 1.
	 */
	public static final ErrorFactory PERMIT = new ErrorFactory("PERMIT", (byte) 1);
	public static final ErrorFactory TAKEN = new ErrorFactory("TAKEN", (byte) 1);
	public static final ErrorFactory BROKEN = new ErrorFactory("BROKEN", (byte) 1);
	public static final ErrorFactory CANCELLED = new ErrorFactory("CANCELLED", (byte) 1);
	public static final int SEGMENT_SIZE = BenchmarkHelper.getIntProperty(
	  "kotlinx.coroutines.semaphore.segmentSize", 16, 12);
}
