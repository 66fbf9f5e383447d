/*
 * Observer for ProcessActivity whose kind picks the value type: kind 0 takes a UserModel and
 * stores it as the activity's user, while any other kind takes a FlagModel, stores it as
 * targetFlag and shows its flag text in targetLanguageText.
 */
package process;

import androidx.lifecycle.Observer;

import com.dorterio.mangatranslator.model.FlagModel;
import com.dorterio.mangatranslator.model.UserModel;
import com.dorterio.mangatranslator.ui.process.ProcessActivity;

public final class ActivityObserver implements Observer {
    public final int kind;
    public final ProcessActivity activity;

    public ActivityObserver(ProcessActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object object) {
        switch (this.kind) {
            case 0:
                UserModel userModel = (UserModel) object;
                // Null updates are ignored in both branches, so the last non-null value stays on
                // the activity.
                if (userModel != null) {
                    this.activity.user = userModel;
                }
                break;
            default:
                FlagModel flagModel = (FlagModel) object;
                if (flagModel != null) {
                    this.activity.targetFlag = flagModel;
                    this.activity.targetLanguageText.setText(flagModel.getFlag());
                }
        }
    }
}
