/*
 * Executor whose kind byte picks the target: one of two ArchTaskExecutor static methods, or
 * running the command inline.
 */
package app.core;

import androidx.arch.core.executor.ArchTaskExecutor;

import java.util.concurrent.Executor;

public final class ExecutorDispatch implements Executor {

    public final byte Kind;

    public ExecutorDispatch(byte id) {
        Kind = id;
    }

    @Override
    public final void execute(Runnable command) {
        // Kinds 0 and 1 hand off to a and b. Any other value runs the command synchronously on the
        // calling thread before execute returns.
        switch (Kind) {
            case 0:
                ArchTaskExecutor.a(command);
                break;
            case 1:
                ArchTaskExecutor.b(command);
                break;
            default:
                command.run();
                break;
        }

    }
}
