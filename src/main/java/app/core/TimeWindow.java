/*
 * Immutable pair of start and end times, both set at construction.
 */
package app.core;

public final class TimeWindow
{
	public final long end;
	public final long start;
	public TimeWindow(long start, long end, int offset)
	{
		this.start = start;
		this.end = end;}
}
