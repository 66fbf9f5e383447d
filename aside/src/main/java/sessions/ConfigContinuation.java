/*
 * Carries the suspended state of ConfigLoader.loadConfig, with one saved loader in L$0;
 * invokeSuspend records the resumed value, sets the sign bit of label and calls loadConfig again.
 */
package sessions;

public final class ConfigContinuation extends I5.c_2 {
    public ConfigLoader L$0;
    public Object result;
    public int label;
    public final ConfigLoader this$0;

    public ConfigContinuation(ConfigLoader configLoader, I5.c_2 completion) {
        super(completion);
        this.this$0 = configLoader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.loadConfig(this);
    }
}
