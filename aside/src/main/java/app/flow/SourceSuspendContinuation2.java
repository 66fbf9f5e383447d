/*
 * Suspension frame used by MultiHandler.collect while it holds a SourceState. invokeSuspend
 * records the resumed result, ORs the sign bit into state and calls the owning handler's collect
 * again with this frame.
 */
package app.flow;

import I5.ContinuationImpl;

public final class SourceSuspendContinuation2 extends ContinuationImpl {
    public Object result;
    public int state;
    public SourceState source;
    public final MultiHandler owner;

    public SourceSuspendContinuation2(MultiHandler multiHandler, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = multiHandler;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.owner.collect(null, this);
    }
}
