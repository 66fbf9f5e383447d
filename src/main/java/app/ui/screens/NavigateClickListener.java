/*
 * Click listener for IntroSlideFiveFragment that leaves the intro for MainActivity, then finishes
 * the hosting activity so Back does not return to it. Action 0 opens MainActivity plainly; any
 * other action adds a goPremium extra set to true.
 */
package app.ui.screens;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorterio.mangatranslator.ui.main.MainActivity;

public final class NavigateClickListener  implements View.OnClickListener
{
    public final IntroSlideFiveFragment host;
    /**
     * Only 0 is special; every other value takes the premium path.
     */
    public final int action;

    public NavigateClickListener(IntroSlideFiveFragment fragment, int i) {
        this.action = i;
        this.host = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                Fragment fragment = host;
                FragmentActivity fragmentActivity = fragment.requireActivity();
                Intent intent = new Intent(fragmentActivity, MainActivity.class);
                fragment.startActivity(intent);
                host.requireActivity().finish();
                return;
            default:
                fragment = host;
                fragmentActivity = fragment.requireActivity();
                intent = new Intent(fragmentActivity, MainActivity.class);
                // The plain path sends no extra, so the two paths differ only by this flag.
                intent.putExtra("goPremium", true);
                fragment.startActivity(intent);
                host.requireActivity().finish();
        }
    }
}
