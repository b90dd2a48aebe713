package app.executor;

import java.util.concurrent.Executor;

/**
 * An {@code Executor} that runs each task directly on the calling thread.
 */
public final class DirectExecutor implements Executor {

    // Set by the creator; it does not change how tasks run.
    public final int kind;

    public DirectExecutor(int kind) {
        this.kind = kind;
    }

    @Override
    public final void execute(Runnable command) {
        // Runs synchronously, so any exception thrown by the task reaches the caller of execute.
        command.run();
    }
}
