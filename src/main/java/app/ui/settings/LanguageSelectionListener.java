/*
 * Callback that receives the chosen source and target language flags.
 */
package app.ui.settings;

import com.dorterio.mangatranslator.model.FlagModel;

public interface LanguageSelectionListener {
   void onLanguagesSelected(FlagModel source, FlagModel target);
}
