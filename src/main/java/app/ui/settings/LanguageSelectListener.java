/*
 * Single-method callback for one language choice, so a lambda can implement it.
 */
package app.ui.settings;

import com.dorterio.mangatranslator.model.FlagModel;

/**
 * Receives the one language picked in an OptionDialog list.
 */
public interface LanguageSelectListener {
   void onLanguageSelected(FlagModel flag);
}
