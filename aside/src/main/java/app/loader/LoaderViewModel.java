/*
 * ViewModel holding the IntMap of loaders that LoaderManagerImpl reads. FACTORY is what
 * ViewModelProvider uses to create it, and onCleared runs when its store is cleared.
 */
package app.loader;

import androidx.datastore.preferences.protobuf.n_2;
import androidx.fragment.app.l0_2;
import androidx.lifecycle.ViewModel;

import collection.IntMap;

public class LoaderViewModel extends ViewModel {

  public static final l0_2 FACTORY = new l0_2(1);
  public final IntMap loaders = new IntMap();

  @Override
  public final void onCleared() {
    IntMap loaders = this.loaders;
    int size = loaders.size;
    if (size > 0) {
      throw n_2.k(loaders.values[0]);
    }
    Object[] values = loaders.values;
    for (int i = 0; i < size; i++) {
      values[i] = null;
    }
    loaders.size = 0;
  }
}
