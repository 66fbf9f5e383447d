/*
 * Ties an owner to the LoaderViewModel stored in that owner's ViewModelStore. All managers built
 * on the same store therefore share one IntMap of loaders. dump writes that list to a PrintWriter,
 * and toString gives a short identity label.
 */
package app.loader;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.u_2;

import java.io.PrintWriter;

import collection.IntMap;

public final class LoaderManagerImpl extends LoaderManagers {
  public final Object owner;
  public final LoaderViewModel viewModel;

  public LoaderManagerImpl(u_2 owner, ViewModelStore viewModelStore) {
    this.owner = owner;

    // ViewModelProvider hands back the model already in the store for this class and uses FACTORY
    // only when none exists yet.
    this.viewModel = (LoaderViewModel) new ViewModelProvider(viewModelStore, LoaderViewModel.FACTORY).get(LoaderViewModel.class);
  }

  public final void dump(String prefix, PrintWriter writer) {
    IntMap loaders = this.viewModel.loaders;
    // With no loaders registered, dump prints nothing at all.
    if (loaders.size > 0) {
      writer.print(prefix);
      writer.println("Loaders:");
      if (loaders.size > 0) {
        if (loaders.values[0] != null) {
          throw new ClassCastException();
        }
        writer.print(prefix);
        writer.print("  #");
        writer.print(loaders.keys[0]);
        writer.print(": ");
        throw null;
      }
    }
  }

  @Override
  public final String toString() {
    // Gives text such as LoaderManager{1b6d3586 in Host{4554617c}}, both numbers being identity
    // hash codes in hex.
    StringBuilder stringBuilder = new StringBuilder(128);
    stringBuilder.append("LoaderManager{");
    stringBuilder.append(Integer.toHexString(System.identityHashCode(this)));
    stringBuilder.append(" in ");
    Object object = this.owner;
    String simpleName = object.getClass().getSimpleName();
    // Anonymous classes have an empty simple name, so the full name is cut after its last dot;
    // app.ui.Host$1 becomes Host$1.
    if (simpleName.length() <= 0) {
      simpleName = object.getClass().getName();
      int lastDot = simpleName.lastIndexOf('.');
      if (lastDot > 0) {
        simpleName = simpleName.substring(lastDot + 1);
      }
    }
    stringBuilder.append(simpleName);
    stringBuilder.append('{');
    stringBuilder.append(Integer.toHexString(System.identityHashCode(object)));
    stringBuilder.append("}}");
    return stringBuilder.toString();
  }
}
