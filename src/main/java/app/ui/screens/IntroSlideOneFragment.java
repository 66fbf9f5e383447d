/*
 * Intro slide with no image load: it inflates its layout, binds icon, title and description views,
 * and fades all three in over 1000 ms. As a SlideBackgroundColorHolder it reports 0 for both
 * default colors and ignores setBackgroundColor, so the slide's color never changes through that
 * interface.
 */
package app.ui.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.appintro.SlideBackgroundColorHolder;

import np.NPFog;

public class IntroSlideOneFragment  extends Fragment implements SlideBackgroundColorHolder
{
    /**
     * Set only in onViewCreated, so they are null before the view is created.
     */
    public ImageView iconView;
    public TextView titleView, descriptionView;
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = layoutInflater.inflate(NPFog.d(2120028959), viewGroup, false);
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        iconView = view.findViewById(NPFog.d(2119701121));
        titleView = view.findViewById(NPFog.d(2119701120));
        descriptionView = view.findViewById(NPFog.d(2119701122));

        YoYo.with(Techniques.FadeIn).duration(1000).playOn(iconView);
        YoYo.with(Techniques.FadeIn).duration(1000).playOn(titleView);
        YoYo.with(Techniques.FadeIn).duration(1000).playOn(descriptionView);
    }

    @Override
    public final int getDefaultBackgroundColor() {
        return 0;
    }

    @Override
    public final int getDefaultBackgroundColorRes() {
        return 0;
    }

    @Override
    public final void setBackgroundColor(int n) {
    }
}
