/*
 * A second suspension frame for SourceState.process, which also saves an arbitrary value besides
 * the source. On resume it stores the result, sets the sign bit of state and re-enters process on
 * the owning SourceState.
 */
package app.flow;

import G5.Continuation;
import I5.ContinuationImpl;

public final class SourceSuspendContinuation3 extends ContinuationImpl {
    public SourceState source;
    public Object result;
    public int state;
    public Object value;
    public final SourceState owner;

    public SourceSuspendContinuation3(SourceState sourceState, Continuation completion) {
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
