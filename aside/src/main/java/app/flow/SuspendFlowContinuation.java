/*
 * Suspension frame for FlowSource.collect that saves the source, collector, an Upstream, a
 * FlowType and a value between steps. Unlike its sibling frames, invokeSuspend does not pass on
 * what collect returns after re-entering it and always reports COROUTINE_SUSPENDED to its caller.
 */
package app.flow;

import I5.ContinuationImpl;

import app.jobs.FlowType;

import H5.CoroutineSingletons;

public final class SuspendFlowContinuation extends ContinuationImpl {
    public FlowSource source;
    public FlowCollector collector;
    public Upstream type;
    public FlowType upstream;
    public Object value;
    public Object result;
    public int state;
    public final FlowSource owner;

    public SuspendFlowContinuation(FlowSource flowSource, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = flowSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        this.owner.collect(null, this);
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
