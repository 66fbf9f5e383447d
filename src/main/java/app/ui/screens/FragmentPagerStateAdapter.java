package app.ui.screens;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.dorterio.mangatranslator.ui.IntroActivity;

/**
 * ViewPager2 adapter hosting one Fragment per entry of a fixed page array. Item ids equal
 * positions (FragmentStateAdapter's default).
 */
public final class FragmentPagerStateAdapter extends FragmentStateAdapter {
    public final Fragment[] pages;

    public FragmentPagerStateAdapter(IntroActivity activity, Fragment[] fragments) {
        super(activity);
        this.pages = fragments;
    }

    @Override
    public final Fragment createFragment(int n) {
        return pages[n];
    }

    @Override
    public final int getItemCount() {
        return pages.length;
    }
}
