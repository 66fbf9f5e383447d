/*
 * Builds the closing intro slide: it inflates the layout, finds the icon, title, description and
 * two buttons, and gives each button a NavigateClickListener with its own code. The three text and
 * image views fade in over one second. A back-press callback is registered against the view
 * lifecycle and switched on in onResume and off in onPause, so it acts only while this slide is
 * resumed. The background colour hooks return 0 and ignore updates.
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
import com.dorterio.mangatranslator.R;
import com.github.appintro.SlideBackgroundColorHolder;
import com.google.android.material.button.MaterialButton;

import np.NPFog;

/**
 * Fifth and last intro slide, the welcome screen: start for free (NavigateClickListener 0) or go to
 * the premium offer (NavigateClickListener 1). While it is the shown slide, back also starts the
 * app (BackPressCallback 0).
 */
public class IntroSlideFiveFragment extends Fragment implements SlideBackgroundColorHolder
{
    public ImageView iconView;
    public TextView titleView, descriptionView;
    public MaterialButton startButton, premiumButton;
    /**
     * Created in onViewCreated; onResume and onPause rely on it existing, which holds because the
     * view is created before the fragment resumes.
     */
    public BackPressCallback backPressCallback;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.intro_slide_five, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        iconView = view.findViewById(NPFog.d(2119701121));
        titleView = view.findViewById(NPFog.d(2119701120));
        descriptionView = view.findViewById(NPFog.d(2119701122));
        startButton = view.findViewById(R.id.intro_start_button);
        premiumButton = view.findViewById(R.id.intro_premium_button);

        startButton.setOnClickListener(new NavigateClickListener(this, 0));
        premiumButton.setOnClickListener(new NavigateClickListener(this, 1));

        // Neighbouring slides are started too, so the callback is enabled only while this one is
        // resumed.
        backPressCallback = new BackPressCallback(0, this);
        backPressCallback.setEnabled(false);
        // Registered with the view lifecycle owner, so the dispatcher drops the callback when the
        // view is destroyed and a recreated view adds a fresh one.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressCallback);

        // Each fade lasts 1000 ms, and the three start together.
        YoYo.with(Techniques.FadeIn).duration(1000).playOn(iconView);
        YoYo.with(Techniques.FadeIn).duration(1000).playOn(titleView);
        YoYo.with(Techniques.FadeIn).duration(1000).playOn(descriptionView);
    }

    @Override
    public void onResume() {
        super.onResume();
        backPressCallback.setEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        backPressCallback.setEnabled(false);
    }

    @Override
    public final int getDefaultBackgroundColor() {
        // Both default colour methods return 0, and setBackgroundColor below ignores its value, so
        // colour transitions between slides leave this slide as its layout draws it.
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
