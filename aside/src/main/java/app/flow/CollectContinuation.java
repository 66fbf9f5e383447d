/*
 * Suspension frame for FlowOps.collectSource that keeps the collector, source reference, state
 * value and flag across a suspension. Resuming records the result, sets the sign bit of label and
 * re-enters collectSource with this frame and placeholder arguments.
 */
package app.flow;

import G5.Continuation;
import I5.ContinuationImpl;

import app.channels.SourceRef;
import app.channels.StateValue;

public final class CollectContinuation extends ContinuationImpl {
    public FlowCollector collector;
    public SourceRef source;
    public StateValue value;
    public boolean flag;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return FlowOps.collectSource(null, null, false, this);
    }

    public CollectContinuation(Continuation continuation) {
        super(continuation);
    }
}
