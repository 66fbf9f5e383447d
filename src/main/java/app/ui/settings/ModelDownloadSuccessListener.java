package app.ui.settings;

import app.tasks.SuccessListener;

/**
 * Runs when one model file finishes. It adds a value from the result to downloadedBytes and starts
 * the next file.
 */
public final class ModelDownloadSuccessListener implements SuccessListener {
   public final BrowseLanguageBottomSheet fragment;
   public final int index;

   public ModelDownloadSuccessListener(BrowseLanguageBottomSheet fragment, int index) {
      this.fragment = fragment;
      this.index = index;
   }

   @Override
   public final void onSuccess(Object result) {
      com.google.firebase.storage.b_2 snapshot = (com.google.firebase.storage.b_2)result;
      BrowseLanguageBottomSheet sheet = this.fragment;
      sheet.downloadedBytes = sheet.downloadedBytes + snapshot.c.o;
      // Continue with the next model file.
      sheet.downloadModelFile(this.index + 1);
   }
}
