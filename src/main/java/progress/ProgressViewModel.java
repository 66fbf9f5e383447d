/*
 * One LiveData string with no value until set; active observers receive each status update.
 */
package progress;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** Progress of one translation run: the status line TranslateActivity shows. */
public class ProgressViewModel extends ViewModel {
    public final MutableLiveData<String> status = new MutableLiveData<>();
}
