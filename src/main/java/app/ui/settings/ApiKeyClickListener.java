/*
 * Handles a tap on one provider card of the API key sheet. It holds that card's engine number,
 * display name, label view and status view. A user who is not premium is sent to the premium
 * screen. A premium user with no saved key for the engine gets the key input dialog through the
 * fragment. A premium user who has a key gets the engine set on the fragment's selector, and the
 * sheet closes.
 */
package app.ui.settings;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorterio.mangatranslator.base.BaseApplication;
import com.dorterio.mangatranslator.ui.premium.PremiumActivity;

public final class ApiKeyClickListener implements View.OnClickListener {
   public final ApiKeySettingsFragment fragment;
   public final int engine;
   public final String serviceName;
   public final TextView keyLabel;
   public final TextView keyStatus;

   public ApiKeyClickListener(ApiKeySettingsFragment fragment, int engine, String serviceName, TextView keyLabel, TextView keyStatus) {
      this.fragment = fragment;
      this.engine = engine;
      this.serviceName = serviceName;
      this.keyLabel = keyLabel;
      this.keyStatus = keyStatus;
   }

   @Override
   public final void onClick(View view) {
      ApiKeySettingsFragment fragment = this.fragment;
      if (!fragment.user.isPremium()) {
         fragment.requireActivity().startActivity(new Intent(fragment.requireActivity(), PremiumActivity.class));
      } else {
         BaseApplication application = fragment.app;
         int engine = this.engine;
         // Without a stored key ask for one, otherwise select the engine.
         if (application.getApiKey(engine).isEmpty()) {
            fragment.showKeyInput(engine, this.serviceName, this.keyLabel, this.keyStatus);
         } else {
            fragment.engineSelector.setEngine(engine);
            // getDialog returns null when the fragment is not shown as a dialog, so it is checked
            // before closing.
            Dialog dialog = fragment.getDialog();
            if (dialog != null) {
               dialog.dismiss();
            }
         }
      }
   }
}
