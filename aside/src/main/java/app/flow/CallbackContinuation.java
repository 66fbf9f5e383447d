/*
 * Suspension frame for ActionHandler.collect. It keeps the saved callback, collector and scope
 * along with the label. On resume it stores the incoming result and calls the owning handler's
 * collect again with itself.
 */
package app.flow;

import I5.ContinuationImpl;

import app.core.ActionHandler;
import app.flow2.CoroutineScopeImpl;

public final class CallbackContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public ActionHandler callback;
    public FlowCollector collector;
    public CoroutineScopeImpl flow;
    public final ActionHandler owner;

    public CallbackContinuation(ActionHandler actionHandler, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = actionHandler;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit and keeps the low bits of label before this frame goes back to
        // collect.
        this.label |= Integer.MIN_VALUE;
        return this.owner.collect(null, this);
    }
}
