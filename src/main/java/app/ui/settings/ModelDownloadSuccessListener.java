/*
 * Moves a model download run forward after one file finishes. It adds that file's transferred
 * bytes to the sheet's total and starts the next index, so success at index 3 calls index 4, which
 * ends the run.
 */
package app.ui.settings;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;

public final class ModelDownloadSuccessListener implements OnSuccessListener<FileDownloadTask.TaskSnapshot> {
   public final BrowseLanguageBottomSheet fragment;
   public final int index;

   public ModelDownloadSuccessListener(BrowseLanguageBottomSheet fragment, int index) {
      this.fragment = fragment;
      this.index = index;
   }

   @Override
   public final void onSuccess(FileDownloadTask.TaskSnapshot snapshot) {
      BrowseLanguageBottomSheet sheet = this.fragment;
      sheet.downloadedBytes = sheet.downloadedBytes + snapshot.getBytesTransferred();
      // Continue with the next model file.
      sheet.downloadModelFile(this.index + 1);
   }
}
