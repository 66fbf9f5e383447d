package app.ui.settings;

/**
 * Holds the sheet and file index for a pause event of one model-file download. It has no callback
 * body.
 */
public final class ModelDownloadPauseListener {
   public final BrowseLanguageBottomSheet fragment;
   public final int index;

   public ModelDownloadPauseListener(BrowseLanguageBottomSheet fragment, int index) {
      this.fragment = fragment;
      this.index = index;
   }
}
