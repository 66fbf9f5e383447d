/*
 * A paged help dialog. pageIndex selects one of four fixed texts, and showPage writes that text
 * plus an "n/total" counter. The button's MultiClickListener of kind 9 holds this dialog. showPage
 * may run only while pageIndex is inside pages, which showNextPage checks before calling it.
 */
package popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.dialog.MultiClickListener;

import com.dorterio.mangatranslator.R;
import com.google.android.material.button.MaterialButton;

/**
 * Explains the screen overlay one page at a time. The button (MultiClickListener 9) moves to the
 * next page, and closes the dialog once every page has been shown.
 */
public class OverlayHelpDialog extends DialogFragment {
    public final String[] pages = {
            "Tap the Screen Overlay card and choose the source and target languages.",
            "Allow the screen capture when Android asks. A translate button then floats over other apps.",
            "Open your comic in any app and tap the floating button to translate what is on screen.",
            "Tap the Screen Overlay card again to stop the overlay."
    };
    /**
     * Starts at the first page, so the dialog opens on pages[0] with the counter at 1/4.
     */
    public int pageIndex = 0;
    public TextView pageText;
    public TextView pageCounter;
    public MaterialButton nextButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_overlay_help, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.pageText = view.findViewById(R.id.overlay_help_text);
        this.pageCounter = view.findViewById(R.id.overlay_help_counter);
        this.nextButton = view.findViewById(R.id.overlay_help_next);
        this.nextButton.setOnClickListener(new MultiClickListener(9, this));
        // Fills the views at once, so the first page is visible before any click.
        showPage();
    }

    /** Moves to the next page; past the last page nothing more is shown. */
    public final void showNextPage() {
        // The index keeps counting past the end. The third click reaches index 3 and shows "4/4".
        // The fourth reaches 4, equal to pages.length, and leaves page 4 on screen.
        this.pageIndex++;
        if (this.pageIndex < this.pages.length) {
            showPage();
        }
    }

    private void showPage() {
        this.pageText.setText(this.pages[this.pageIndex]);
        // One-based counter, e.g. index 2 shows "3/4".
        this.pageCounter.setText((this.pageIndex + 1) + "/" + this.pages.length);
    }
}
