/*
 * Observer for the source language: a non-null FlagModel becomes the activity's sourceFlag and its
 * flag text is shown in sourceLanguageText, while null updates are ignored.
 */
package process;

import androidx.lifecycle.Observer;

import com.dorterio.mangatranslator.model.FlagModel;
import com.dorterio.mangatranslator.ui.process.ProcessActivity;

public final class FlagObserver implements Observer {
    public final ProcessActivity activity;

    public FlagObserver(ProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object object) {
        FlagModel flagModel = (FlagModel) object;

        if (flagModel != null) {
            ProcessActivity activity = this.activity;
            activity.sourceFlag = flagModel;
            activity.sourceLanguageText.setText(flagModel.getFlag());
        }
    }
}
