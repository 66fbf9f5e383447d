/*
 * Handles the two vision model buttons of the language sheet. Option 0 checks the default model.
 * Any other option checks the advanced model only when its files are on disk; otherwise it keeps
 * the default checked and asks through a ConfirmDialog whether to download. Neither branch writes
 * the visionModel preference.
 */
package app.ui.settings;

import android.view.View;

import app.callback.ConfirmCallback;
import app.dialog.ConfirmDialog;

public final class VisionModelClickListener implements View.OnClickListener {
   public final int option;
   public final BrowseLanguageBottomSheet sheet;

   public VisionModelClickListener(BrowseLanguageBottomSheet sheet, int option) {
      this.option = option;
      this.sheet = sheet;
   }

   @Override
   public final void onClick(View view) {
      switch (this.option) {
         case 0: {
            BrowseLanguageBottomSheet sheet = this.sheet;
            sheet.defaultModelButton.setChecked(true);
            sheet.advancedModelButton.setChecked(false);
            break;
         }
         default: {
            BrowseLanguageBottomSheet sheet = this.sheet;
            if (sheet.isModelDownloaded()) {
               sheet.advancedModelButton.setChecked(true);
               sheet.defaultModelButton.setChecked(false);
               return;
            }
            // The advanced model is not on disk yet: keep the default and offer the download.
            sheet.advancedModelButton.setChecked(false);
            sheet.defaultModelButton.setChecked(true);
            ConfirmDialog dialog = new ConfirmDialog("Higher quality model (~170MB)", "This is higher quality model but only support Japanese/Chinese/Latin text.\n\nDownload now?");
            // The answer goes to a ConfirmCallback built with the sheet and this dialog.
            dialog.listener = new ConfirmCallback(sheet, 5, dialog);
            dialog.show(sheet.getChildFragmentManager(), "confirm-download-model");
         }
      }
   }
}
