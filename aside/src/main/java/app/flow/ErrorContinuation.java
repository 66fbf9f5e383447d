/*
 * Suspension frame for FlowOps.handleError that saves a throwable across a suspension. On resume
 * it stores the result, sets the sign bit of state and re-enters handleError with only itself.
 */
package app.flow;

import G5.Continuation;
import I5.ContinuationImpl;

public final class ErrorContinuation extends ContinuationImpl {
    public Throwable action;
    public Object result;
    public int state;

    public ErrorContinuation(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return FlowOps.handleError(null, null, null, this);
    }
}
