/*
 * Holds one shared instance whose field b is set to a new DefaultModule when the class loads.
 */
package app.json;

import androidx.datastore.preferences.protobuf.j_2;

import modules.DefaultModule;

public final class DefaultHolder extends j_2 {
  public static final DefaultHolder INSTANCE;
  static {
    DefaultHolder holder = new DefaultHolder();
    holder.b = new DefaultModule();
    INSTANCE = holder;
  }
}
