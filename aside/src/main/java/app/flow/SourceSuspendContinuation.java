/*
 * Suspension frame for SourceState.process that saves one SourceState reference. Resuming stores
 * the result, sets the sign bit of state without clearing its other bits, and re-enters process on
 * the owner with itself.
 */
package app.flow;

import G5.Continuation;
import I5.ContinuationImpl;

public final class SourceSuspendContinuation extends ContinuationImpl {
    public SourceState source;
    public Object result;
    public int state;
    public final SourceState owner;

    public SourceSuspendContinuation(SourceState sourceState, Continuation completion) {
        super(completion);
        this.owner = sourceState;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.owner.process(null, this);
    }
}
