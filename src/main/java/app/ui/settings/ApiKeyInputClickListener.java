/*
 * Handles a tap on a provider's key status text by opening the key input dialog for that engine,
 * with no premium check. The status text is shown only while a key is saved, so this is how an
 * existing key gets replaced. It forwards the same engine, name and views that the card listener
 * holds.
 */
package app.ui.settings;

import android.view.View;
import android.widget.TextView;

public final class ApiKeyInputClickListener implements View.OnClickListener {
   public final ApiKeySettingsFragment fragment;
   public final int engine;
   public final String serviceName;
   public final TextView keyLabel;
   public final TextView keyStatus;

   public ApiKeyInputClickListener(ApiKeySettingsFragment fragment, int engine, String serviceName, TextView keyLabel, TextView keyStatus) {
      this.fragment = fragment;
      this.engine = engine;
      this.serviceName = serviceName;
      this.keyLabel = keyLabel;
      this.keyStatus = keyStatus;
   }

   @Override
   public final void onClick(View view) {
      String serviceName = this.serviceName;
      TextView keyLabel = this.keyLabel;
      TextView keyStatus = this.keyStatus;
      this.fragment.showKeyInput(this.engine, serviceName, keyLabel, keyStatus);
   }
}
