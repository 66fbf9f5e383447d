/*
 * Serves ProfileFragment in two roles. As a LiveData observer it shows the source flag for code 1,
 * and for any other code it stores new user data and refreshes the quota text, the progress bar
 * and the premium banner. As a language-select callback it applies a chosen source language,
 * updating the label, the shared view model and the application in that order.
 */
package app.browse;

import android.util.Log;
import android.view.View;

import androidx.lifecycle.Observer;

import app.ui.settings.LanguageSelectListener;

import com.dorterio.mangatranslator.model.FlagModel;
import com.dorterio.mangatranslator.model.UserModel;

public final class ProfileUpdateListener implements LanguageSelectListener, Observer {
    public final int action;
    public final ProfileFragment fragment;

    public ProfileUpdateListener(ProfileFragment f, int i) {
        this.action = i;
        this.fragment = f;
    }

    @Override
    public void onChanged(Object bindObj) {
        switch (this.action) {
            case 1:
               FlagModel flagModel = (FlagModel) bindObj;
              if (flagModel != null) {
                  this.fragment.sourceFlagText.setText(flagModel.getFlag());
              }
                break;

            default:
               UserModel newUser = (UserModel) bindObj;
              if (newUser != null) {
                  ProfileFragment f = this.fragment;
                  f.user = newUser;

                  // The limit is 20 for free users and 1000 for premium ones. For example, quota 7
                  // for a free user reads "Daily Quota: 7/20".
                  int maxQuota = 20;
                  if (f.user.isPremium()) {
                      maxQuota = 1000;
                  }
                  Log.d("ProfileFragment", "onChanged: userModel data changed");
                  String quotaStr = "Daily Quota: " + f.user.getQuota() + "/" + maxQuota;
                  f.quotaText.setText(quotaStr);
                  // The quota text always updates, but while the overlay is active the banner and
                  // progress bar keep their previous state.
                  if (!f.isOverlayActive) {
                      if (f.user.isPremium()) {
                          f.premiumBanner.setVisibility(View.GONE);
                      } else {
                          f.premiumBanner.setVisibility(View.VISIBLE);
                      }
                      f.quotaProgress.setMax(maxQuota);
                      // The long quota is narrowed to int because the progress bar takes an int.
                      f.quotaProgress.setProgress((int) f.user.getQuota());
                  }
              }
        }
    }

    @Override
    public void onLanguageSelected(FlagModel flagModel) {
        Log.d("ProfileFragment", "select: selected lang source: " + flagModel.getFlag() + " " + flagModel.getFlagId());
        this.fragment.sourceFlagText.setText(flagModel.getFlag());
        // postValue delivers on the main thread later, so the code 1 observer sets the same label
        // again after this.
        this.fragment.viewModel.sourceFlag.postValue(flagModel);
        this.fragment.app.setSourceLanguage(flagModel);
    }
}
