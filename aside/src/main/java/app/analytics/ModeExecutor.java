/*
 * Executor whose int mode picks how each runnable runs: inline on the caller's thread, on a fresh
 * thread, or posted to the main thread's handler.
 */
package app.analytics;

import app.threads.MainThread;

import java.util.concurrent.Executor;

public final class ModeExecutor implements Executor {
    /**
     * Shared mode-0 instance, so execute runs the task synchronously before returning.
     */
    public static final ModeExecutor directExecutor = new ModeExecutor(0);
    public final int mode;

    public ModeExecutor(int mode) {
        this.mode = mode;
    }

    @Override
    public final void execute(Runnable runnable) {
        // 2 runs on a new thread, 3 posts to the main thread, all others run inline
        switch (mode) {
            case 0:
                runnable.run();
                return;
            case 1:
                runnable.run();
                return;
            case 2:
                // Each call starts its own thread, with no pooling.
                new Thread(runnable).start();
                return;
            case 3:
                MainThread.handler().post(runnable);
                return;
            default:
                runnable.run();
                return;
        }
    }
}
