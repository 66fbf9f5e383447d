/*
 * Two-argument suspend lambda that ignores the ConfigSnapshot it is invoked with and always yields
 * the snapshot captured at construction; create makes a fresh copy holding that same captured
 * source, and invoke runs the copy right away.
 */
package sessions;

public final class SourceLambda extends I5.h implements P5.p_2 {
    public final ConfigSnapshot $source;

    public SourceLambda(ConfigSnapshot source, G5.d_2 completion) {
        super(2, completion);
        this.$source = source;
    }

    @Override
    public final G5.d_2 create(Object obj, G5.d_2 completion) {
        return new SourceLambda(this.$source, completion);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((SourceLambda)this.create((ConfigSnapshot) obj, (G5.d_2) continuation)).invokeSuspend(D5.m_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        T1.p_2.b(obj);
        return this.$source;
    }
}
