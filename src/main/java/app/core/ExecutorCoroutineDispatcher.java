/*
 * Adapts a java.util.concurrent Executor into a coroutine dispatcher that also supports delays.
 * Dispatch runs tasks on the executor. Timed work uses the executor only when it is a
 * ScheduledExecutorService; otherwise DefaultExecutor takes over. On a RejectedExecutionException,
 * the job found in the coroutine context is cancelled and the work goes to a default fallback. Two
 * instances are equal exactly when they wrap the same executor object.
 */
package app.core;

import java.lang.reflect.Method;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.CoroutineContext;

public final class ExecutorCoroutineDispatcher extends DispatcherBase implements Delay {
    public final Executor executor;

    /**
     * On a ScheduledThreadPoolExecutor, invokes the reflected ExecutorReflection.setPolicyMethod
     * with true. If that method is null or the call throws, construction still succeeds.
     */
    public ExecutorCoroutineDispatcher(Executor executor) {
        this.executor = executor;
        Method method = ExecutorReflection.setPolicyMethod;
        try {
            ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = executor instanceof ScheduledThreadPoolExecutor ? (ScheduledThreadPoolExecutor) executor : null;
            if (scheduledThreadPoolExecutor != null) {
                Method method2 = ExecutorReflection.setPolicyMethod;
                if (method2 != null) {
                    method2.invoke(scheduledThreadPoolExecutor, Boolean.TRUE);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void close() {
        Executor executor = this.executor;
        // Only an ExecutorService can be shut down; a plain Executor is left as is. shutdown
        // refuses new tasks but lets already submitted ones finish.
        ExecutorService executorService = executor instanceof ExecutorService ? (ExecutorService) executor : null;
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    @Override
    public final void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        try {
            this.executor.execute(runnable);
        } catch (RejectedExecutionException e) {
            // The rejection is attached as the cause, so the cancellation reason keeps the
            // original exception.
            CancellationException cancellationException = new CancellationException("The task was rejected");
            cancellationException.initCause(e);
            // A context without a job skips cancellation.
            CancellableJob cancellableJob = (CancellableJob) coroutineContext.get(JobKey.INSTANCE);
            if (cancellableJob != null) {
                cancellableJob.cancel(cancellationException);
            }
            DispatcherHolder dispatcherHolder = DispatchFallback.DEFAULT;
            // The task is still run, on DefaultDispatcher, even though its job was just cancelled.
            DefaultDispatcher.INSTANCE.dispatch(coroutineContext, runnable);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // Executors are compared by reference, not by their equals. hashCode uses the identity
        // hash, so equal dispatchers always hash alike.
        return (obj instanceof ExecutorCoroutineDispatcher) && ((ExecutorCoroutineDispatcher) obj).executor == this.executor;
    }

    @Override
    public final DisposableHandle invokeOnTimeout(long timeMillis, Runnable runnable, CoroutineContext coroutineContext) {
        ScheduledFuture scheduledFuture = null;
        Executor executor = this.executor;
        ScheduledExecutorService scheduledExecutorService = executor instanceof ScheduledExecutorService ? (ScheduledExecutorService) executor : null;
        // Only a ScheduledExecutorService can run the timeout itself.
        if (scheduledExecutorService != null) {
            try {
                scheduledFuture = scheduledExecutorService.schedule(runnable, timeMillis, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException e) {
                CancellationException cancellationException = new CancellationException("The task was rejected");
                cancellationException.initCause(e);
                CancellableJob cancellableJob = (CancellableJob) coroutineContext.get(JobKey.INSTANCE);
                if (cancellableJob != null) {
                    cancellableJob.cancel(cancellationException);
                }
            }
        }
        // A null future, from a plain executor or a rejected schedule, falls back to
        // DefaultExecutor's own timeout handling.
        return scheduledFuture != null ? new ScheduledDisposable(scheduledFuture) : DefaultExecutor.INSTANCE.invokeOnTimeout(timeMillis, runnable, coroutineContext);
    }

    @Override
    public final int hashCode() {
        return System.identityHashCode(this.executor);
    }

    @Override
    public final void scheduleResumeAfterDelay(long timeMillis, ContinuationCallbacks continuationCallbacks) {
        ScheduledFuture scheduledFuture;
        Executor executor = this.executor;
        ScheduledExecutorService scheduledExecutorService = executor instanceof ScheduledExecutorService ? (ScheduledExecutorService) executor : null;
        if (scheduledExecutorService != null) {
            CoroutineCallback coroutineCallback = (CoroutineCallback) continuationCallbacks;
            // The continuation must be a CoroutineCallback, or this cast throws
            // ClassCastException. The scheduled ResumeTask is bound to this dispatcher and that
            // callback.
            ResumeTask resumeTask = new ResumeTask(this, coroutineCallback, (byte) 2);
            CoroutineContext coroutineContext = coroutineCallback.context;
            try {
                scheduledFuture = scheduledExecutorService.schedule(resumeTask, timeMillis, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException e) {
                CancellationException cancellationException = new CancellationException("The task was rejected");
                cancellationException.initCause(e);
                CancellableJob cancellableJob = (CancellableJob) coroutineContext.get(JobKey.INSTANCE);
                if (cancellableJob != null) {
                    cancellableJob.cancel(cancellationException);
                }
                scheduledFuture = null;
            }
        } else {
            scheduledFuture = null;
        }
        // On success, a ResumeAction holding the future is passed to invokeOnCancellation, to run
        // if the coroutine is cancelled.
        if (scheduledFuture != null) {
            ((CoroutineCallback) continuationCallbacks).invokeOnCancellation(new ResumeAction((byte) 0, scheduledFuture));
        } else {
            // With no future, from either a plain executor or a rejection, DefaultExecutor
            // performs the delayed resume instead.
            DefaultExecutor.INSTANCE.scheduleResumeAfterDelay(timeMillis, continuationCallbacks);
        }
    }

    @Override
    public final String toString() {
        return this.executor.toString();
    }

    @Override
    public final Executor getExecutor() {
        return this.executor;
    }
}
