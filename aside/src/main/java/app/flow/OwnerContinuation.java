/*
 * Suspension frame for CallbackAdapter.collect that keeps a scope target and the label. The
 * adapter it resumes is fixed at construction. invokeSuspend records the result, sets the sign bit
 * of label and re-enters that adapter's collect with this frame.
 */
package app.flow;

import I5.ContinuationImpl;

import app.browse.CallbackAdapter;
import app.flow2.CoroutineScopeImpl;

public final class OwnerContinuation extends ContinuationImpl {
    public CoroutineScopeImpl target;
    public Object result;
    public int label;
    public final CallbackAdapter owner;

    public OwnerContinuation(CallbackAdapter callbackAdapter, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = callbackAdapter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.collect(null, this);
    }
}
