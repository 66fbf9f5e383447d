/*
 * Suspension frame for SourceProcessor.process that saves a processor and one value. invokeSuspend
 * stores the resumed result, marks label with its sign bit and calls process on the owning
 * processor, passing null and itself.
 */
package app.flow;

import G5.Continuation;
import I5.ContinuationImpl;

public final class PairSuspendContinuation extends ContinuationImpl {
    public SourceProcessor source;
    public Object value;
    public Object result;
    public int label;
    public final SourceProcessor owner;

    public PairSuspendContinuation(SourceProcessor sourceProcessor, Continuation completion) {
        super(completion);
        this.owner = sourceProcessor;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.process(null, this);
    }
}
