/*
 * Listens to the intro's ViewPager2 and shows the next button whenever a page after the first is
 * selected.
 */
package app.pager;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.dorterio.mangatranslator.ui.IntroActivity;

/**
 * Kind 1: the intro's page listener. The next button shows on every slide after the first (on the
 * first one IntroRevealTask shows it); on the last slide it opens the main screen.
 */
public final class PageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final IntroActivity activity;
    public final int kind;
    public final Fragment[] pages;

    /**
     * pages and kind are stored but not read in onPageSelected.
     */
    public PageChangeCallback(IntroActivity activity, int kind, Fragment[] pages) {
        this.activity = activity;
        this.kind = kind;
        this.pages = pages;
    }

    @Override
    public void onPageSelected(int position) {
        // At position 0 the button keeps whatever visibility it already had; nothing here ever
        // hides it.
        if (position > 0) {
            activity.nextButton.setVisibility(View.VISIBLE);
        }
    }
}
