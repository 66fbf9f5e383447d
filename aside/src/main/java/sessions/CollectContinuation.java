/*
 * Holds the suspended state of ComparatorUtil.collect: invokeSuspend stores the resumed value,
 * sets the sign bit of label and calls collect again with this object.
 */
package sessions;

public final class CollectContinuation extends I5.c_2 {
    public Object result;
    public int label;
    public final ComparatorUtil this$0;

    public CollectContinuation(ComparatorUtil comparatorUtil, I5.c_2 completion) {
        super(completion);
        this.this$0 = comparatorUtil;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.collect(null, this);
    }
}
