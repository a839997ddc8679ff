package app.core;

import androidx.annotation.NonNull;

/**
 * Event loop element bound to a fixed thread.
 */
public final class ThreadHolderElement extends EventLoopBase {
    
    public final Thread thread;
    
    /**
     * The thread is fixed at construction and never reassigned; no null check is made here.
     */
    public ThreadHolderElement(Thread thread) {
        this.thread = thread;
    }
    
    @Override
    @NonNull
    public final Thread getThread() {
        return thread;
    }
}
