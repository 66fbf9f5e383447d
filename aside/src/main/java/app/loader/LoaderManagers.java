/*
 * Builds a LoaderManagerImpl for an owner, which must also be a ViewModelStoreOwner or the cast
 * throws ClassCastException.
 */
package app.loader;

import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.u_2;

public abstract class LoaderManagers {
  public static LoaderManagerImpl create(u_2 owner) {
    return new LoaderManagerImpl(owner, ((ViewModelStoreOwner) owner).getViewModelStore());
  }
}
