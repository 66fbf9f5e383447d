/*
 * Collector that fails on first use: every emit call rethrows the throwable captured at
 * construction, so it never accepts a value.
 */
package app.flow;

import G5.Continuation;

public final class ThrowingCollector implements FlowCollector {
    public final Throwable error;

    public ThrowingCollector(Throwable t) {
        this.error = t;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        rethrow(this.error);
        // This line is never reached because rethrow always throws; it exists only so the method
        // compiles.
        throw new RuntimeException();
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> void rethrow(Throwable th) throws T {
        // T is erased, so this cast is not checked at run time and a checked exception passes
        // through without a throws clause.
        throw (T) th;
    }
}
