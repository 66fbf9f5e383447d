/*
 * Maps a tap on one of the API key sheet's three built-in option cards to an engine on the
 * fragment's selector. Option 0 selects engine 3 for premium users and otherwise opens the premium
 * screen. Option 1 selects engine 2 with no check, and any other value selects engine 1.
 */
package app.ui.settings;

import android.content.Intent;
import android.view.View;

import com.dorterio.mangatranslator.ui.premium.PremiumActivity;

public final class SettingsOptionClickListener implements View.OnClickListener {
   public final int option;
   public final ApiKeySettingsFragment fragment;

   public SettingsOptionClickListener(ApiKeySettingsFragment fragment, int option) {
      this.option = option;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      switch (this.option) {
         case 0: {
            ApiKeySettingsFragment fragment = this.fragment;
            if (!fragment.user.isPremium()) {
               fragment.requireActivity().startActivity(new Intent(fragment.requireActivity(), PremiumActivity.class));
               break;
            }

            fragment.engineSelector.setEngine(3);
            break;
         }
         case 1: {
            this.fragment.engineSelector.setEngine(2);
            break;
         }
         default: {
            this.fragment.engineSelector.setEngine(1);
            break;
         }
      }
   }
}
