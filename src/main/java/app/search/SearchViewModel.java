package app.search;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SearchViewModel extends ViewModel {
   public final MutableLiveData loadingState = new MutableLiveData();
   /**
    * processState already holds START at creation, so it has a value before the first touch.
    */
   public final MutableLiveData processState = new MutableLiveData(ProcessState.START);
   /**
    * Capture settings of the comic browser, written by its settings dialog.
    */
   public final MutableLiveData configData = new MutableLiveData();
}
