/*
 * Suspension frame for SourceOwner.collect that holds a pending value and a collector. When
 * resumed it keeps the result, turns on the sign bit of state and re-enters the owner's collect
 * with this frame.
 */
package app.flow;

import I5.ContinuationImpl;

public final class SourceContinuation extends ContinuationImpl {
    public Object result;
    public int state;
    public Object value;
    public FlowCollector collector;
    public final SourceOwner owner;

    public SourceContinuation(SourceOwner sourceOwner, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = sourceOwner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.owner.collect(null, this);
    }
}
