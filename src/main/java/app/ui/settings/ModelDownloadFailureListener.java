/*
 * Ends a model download run when one file fails. It logs the file name and message, deletes
 * whatever part of that file was written, closes the progress dialog if it is showing, and shows
 * the message in a long toast. It does not start the next file, so the run stops and
 * isModelDownloaded stays false until a new run succeeds.
 */
package app.ui.settings;

import android.app.Dialog;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

import java.io.File;

public final class ModelDownloadFailureListener implements OnFailureListener {
   public final BrowseLanguageBottomSheet sheet;
   public final String fileName;
   public final File file;

   public ModelDownloadFailureListener(BrowseLanguageBottomSheet sheet, String fileName, File file) {
      this.sheet = sheet;
      this.fileName = fileName;
      this.file = file;
   }

   @Override
   public final void onFailure(Exception e) {
      BrowseLanguageBottomSheet sheet = this.sheet;
      StringBuilder logMessage = new StringBuilder("downloadNext: failed ");
      logMessage.append(this.fileName);
      logMessage.append(": ");
      logMessage.append(e.getMessage());
      Log.d("BrowseLangBsDialog", logMessage.toString());
      // Drop the partial file.
      if (this.file.exists()) {
         this.file.delete();
      }

      Dialog dialog = sheet.progressDialog;
      if (dialog != null && dialog.isShowing()) {
         sheet.progressDialog.dismiss();
      }

      StringBuilder toastMessage = new StringBuilder("Download failed: ");
      toastMessage.append(e.getMessage());
      Toast.makeText(sheet.requireContext(), toastMessage.toString(), Toast.LENGTH_LONG).show();
   }
}
