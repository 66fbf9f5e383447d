/*
 * Wraps a Factory so its get result is created once and then reused. of builds the wrapper with
 * value set to a sentinel. get reads the volatile value without locking. Only while value still
 * holds the sentinel does it lock, call the factory, store the result and drop the factory.
 */
package app.injection;

public final class SingletonProvider implements Provider {
    /**
     * Sentinel meaning no value yet. It is compared by identity, so even a null result from the
     * factory counts as initialized.
     */
    public static final Object UNINITIALIZED = new Object();
    public volatile Factory delegate;
    public volatile Object value;

    public static Provider of(Factory factory) {
        // An input that is already a SingletonProvider is returned unchanged, so wrapping it again
        // adds no second cache.
        if ((Object) factory instanceof SingletonProvider) {
            return factory;
        }
        SingletonProvider singletonProvider = new SingletonProvider();
        singletonProvider.value = UNINITIALIZED;
        singletonProvider.delegate = factory;
        return singletonProvider;
    }

    @Override
    public final Object get() {
        Object audio = this.value;
        Object audio2 = UNINITIALIZED;
        if (audio == audio2) {
            synchronized (this) {
                audio = this.value;
                // Re-read under the lock, because another thread may have stored the value between
                // the first read and taking the monitor.
                if (audio == audio2) {
                    Object v2 = this.delegate.get();
                    // If the factory called back into this provider on the same thread, the
                    // reentrant lock let that inner call store a value already. A different result
                    // from the outer call is rejected.
                    Object cachedV1 = this.value;
                    if (cachedV1 != audio2 && cachedV1 != v2) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + cachedV1 + " & " + v2 + ". This is likely due to a circular dependency.");
                    }
                    this.value = v2;
                    // Clearing the factory lets it be garbage collected; once value is set, the
                    // factory is not called again.
                    this.delegate = null;
                    audio = v2;
                }
            }
        }
        return audio;
    }
}
