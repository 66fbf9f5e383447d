/*
 * Holds the shared screen state as LiveData fields, each empty until some screen sets it;
 * observers receive the latest value. The fields are final, so screens replace values, never the
 * holders themselves.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dorterio.mangatranslator.model.BrowseModel;
import com.dorterio.mangatranslator.model.FlagModel;
import com.dorterio.mangatranslator.model.ResultModel;
import com.dorterio.mangatranslator.model.SelectedModel;
import com.dorterio.mangatranslator.model.UserModel;

import java.util.List;

/** The app-wide state shared by every screen (one instance, see ViewModelFactory). */
public class TranslateViewModel extends ViewModel {
    /**
     * Null until the user document is loaded; OptionDialog reads it and treats null as not
     * premium.
     */
    public final MutableLiveData<UserModel> userData = new MutableLiveData<>();
    public final MutableLiveData<FlagModel> sourceFlag = new MutableLiveData<>();
    public final MutableLiveData<FlagModel> targetFlag = new MutableLiveData<>();
    public final MutableLiveData<BrowseModel> browseModel = new MutableLiveData<>();
    public final MutableLiveData<List<SelectedModel>> selectedModels = new MutableLiveData<>();
    public final MutableLiveData<List<ResultModel>> results = new MutableLiveData<>();
    /**
     * Typed List<Object>, so readers must cast the entries.
     */
    public final MutableLiveData<List<Object>> history = new MutableLiveData<>();
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public final MutableLiveData<Boolean> busy = new MutableLiveData<>();
    public final MutableLiveData<Integer> currentTab = new MutableLiveData<>();
    public final MutableLiveData<Boolean> optionEnabled = new MutableLiveData<>();
}
