package app.search;

import androidx.lifecycle.D_2;
import androidx.lifecycle.ViewModel;

public class SearchViewModel extends ViewModel {
   public final D_2 loadingState = new D_2();
   /**
    * processState already holds START at creation, so it has a value before the first touch.
    */
   public final D_2 processState = new D_2(ProcessState.START);
}
