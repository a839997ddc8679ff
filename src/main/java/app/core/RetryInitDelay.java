package app.core;

/**
 * Retry initialization of Unity Ads after a set interval.
 */
public final class RetryInitDelay extends BenchmarkHelper
{
	/**
	 * The retry interval, in seconds.
	 */
	public final     int             retrySeconds;
	public final BenchmarkHelper fallback;
	public RetryInitDelay(BenchmarkHelper downstream, int initialRetrySeconds)
	{
		super((byte) 17);
		fallback = downstream;
		retrySeconds = initialRetrySeconds;
	}

	/**
	 * Sleeps for retrySeconds, then returns fallback as the next step, even when interrupted.
	 */
	@Override
	public final BenchmarkHelper duplicate()
	{
		AdsLog.info("Unity Ads init: retrying in " + this.retrySeconds + " seconds");
		try {
			// 1000L keeps the product a long, so large intervals do not overflow int.
			Thread.sleep(this.retrySeconds * 1000L);
		} catch (InterruptedException exc) {
			AdsLog.error("Init retry interrupted", exc);
		}

		return this.fallback;
	}
}
