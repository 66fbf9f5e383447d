/*
 * Suspension frame for MultiHandler.collect that saves a handler and a collector between steps. On
 * resume it stores the result, sets the high bit of state and calls the owning handler's collect
 * with itself.
 */
package app.flow;

import I5.ContinuationImpl;

public final class HandlerContinuation extends ContinuationImpl {
    public Object result;
    public int state;
    public MultiHandler callback;
    public FlowCollector collector;
    public final MultiHandler owner;

    public HandlerContinuation(MultiHandler multiHandler, ContinuationImpl continuationImpl) {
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
