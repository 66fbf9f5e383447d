package app.ui.settings;

import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.OnPausedListener;

/**
 * Holds the sheet and file index for a pause event of one model-file download. Its callback does
 * nothing.
 */
public final class ModelDownloadPauseListener implements OnPausedListener<FileDownloadTask.TaskSnapshot> {
   public final BrowseLanguageBottomSheet fragment;
   public final int index;

   public ModelDownloadPauseListener(BrowseLanguageBottomSheet fragment, int index) {
      this.fragment = fragment;
      this.index = index;
   }

   @Override
   public final void onPaused(FileDownloadTask.TaskSnapshot snapshot) {
   }
}
