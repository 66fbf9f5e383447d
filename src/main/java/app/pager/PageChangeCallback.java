package app.pager;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.dorterio.mangatranslator.ui.IntroActivity;

/**
 * Kind 1: the intro's page listener. The last slide carries its own buttons (start, go premium),
 * so the intro's next button is hidden there and shown on the slides between (on the first one
 * IntroRevealTask shows it).
 */
public final class PageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final IntroActivity activity;
    public final int kind;
    public final Fragment[] pages;

    public PageChangeCallback(IntroActivity activity, int kind, Fragment[] pages) {
        this.activity = activity;
        this.kind = kind;
        this.pages = pages;
    }

    @Override
    public void onPageSelected(int position) {
        if (position == pages.length - 1) {
            activity.nextButton.setVisibility(View.GONE);
        } else if (position > 0) {
            activity.nextButton.setVisibility(View.VISIBLE);
        }
    }
}
