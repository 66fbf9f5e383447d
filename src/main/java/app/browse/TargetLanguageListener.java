/*
 * Does for the target language what ProfileUpdateListener does for the source. As an observer of
 * targetFlag it shows the flag in targetFlagText and skips null. As a picker callback it sets that
 * label, posts the choice to the view model and saves it in the application.
 */
package app.browse;

import android.util.Log;

import androidx.lifecycle.Observer;

import app.ui.settings.LanguageSelectListener;

import com.dorterio.mangatranslator.model.FlagModel;

public final class TargetLanguageListener implements LanguageSelectListener, Observer {
    public final ProfileFragment fragment;

    public TargetLanguageListener(ProfileFragment f) {
        this.fragment = f;
    }

    @Override
    public void onChanged(Object bindObj) {
       FlagModel flagModel = (FlagModel) bindObj;
      if (flagModel != null) {
          this.fragment.targetFlagText.setText(flagModel.getFlag());
      }
    }

    @Override
    public void onLanguageSelected(FlagModel flagModel) {
        Log.d("ProfileFragment", "select: selected lang target: " + flagModel.getFlag() + " " + flagModel.getFlagId());
        this.fragment.targetFlagText.setText(flagModel.getFlag());
        // The posted value reaches onChanged later and sets the same label again.
        this.fragment.viewModel.targetFlag.postValue(flagModel);
        this.fragment.app.setTargetLanguage(flagModel);
    }
}
