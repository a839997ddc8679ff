/*
 * Runs a chain of steps in which each step's duplicate result becomes the next head. The loop
 * stops at null or at a StringArrayRunner, then clears current.
 */
package app.core;

public final class TaskRunnerThread extends Thread
{
	public static TaskRunnerThread current;
	public BenchmarkHelper head;

	@Override
	public final void run()
	{
		TaskRunnerThread taskRunnerThread;
		BenchmarkHelper head;
		while ((head = (taskRunnerThread = this).head) != null && !(head instanceof StringArrayRunner)) {
			taskRunnerThread.head = head.duplicate();
		}
		current = null;
	}
}
