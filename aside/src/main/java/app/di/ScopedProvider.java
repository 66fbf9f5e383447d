/*
 * Caches the result of a ScopedProviderFactory so that its get runs once and every later call
 * returns the same object. of builds the wrapper. The first get fills instance under the object's
 * lock and then drops the delegate. Later calls read the volatile field without locking.
 */
package app.di;

import inject.Lazy;

public final class ScopedProvider implements Lazy {
  /**
   * Marks "no value yet" and is compared by identity, so even a null from the delegate is cached
   * and never recomputed.
   */
  public static final Object UNINITIALIZED = new Object();
  public volatile ScopedProviderFactory delegate;
  public volatile Object instance;

  public static Lazy of(ScopedProviderFactory provider) {
    // A provider that is already a ScopedProvider comes back unchanged, so wrapping twice adds no
    // second layer.
    if ((Object) provider instanceof ScopedProvider) {
      return provider;
    } else {
      ScopedProvider scoped = new ScopedProvider();
      scoped.instance = UNINITIALIZED;
      scoped.delegate = provider;
      return scoped;
    }
  }

  // Double-checked initialization: the delegate is queried once, then released.
  @Override
  public final Object get() {
    Object result = this.instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = this.instance;
        if (result == UNINITIALIZED) {
          result = this.delegate.get();
          Object current = this.instance;
          // The lock is reentrant, so if delegate.get called back into this get on the same thread
          // and stored a value, a different second result signals a cycle.
          if (current != UNINITIALIZED && current != result) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + current + " & " + result + ". This is likely due to a circular dependency.");
          }
          this.instance = result;
          // The delegate is never read again once instance holds a value, so clearing it lets it
          // be collected.
          this.delegate = null;
        }
      }
    }
    return result;
  }
}
