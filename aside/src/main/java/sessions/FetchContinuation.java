/*
 * Stores the suspended state of TranslationProcessor.fetchConfig, including two saved values in
 * L$0 and L$1; invokeSuspend records the resumed value, sets the sign bit of label and re-enters
 * fetchConfig with this object.
 */
package sessions;

public final class FetchContinuation extends I5.c_2 {
    public Object L$0;
    public g6.a_2 L$1;
    public Object result;
    public int label;
    public final TranslationProcessor this$0;

    public FetchContinuation(TranslationProcessor translationProcessor, I5.c_2 completion) {
        super(completion);
        this.this$0 = translationProcessor;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetchConfig(this);
    }
}
