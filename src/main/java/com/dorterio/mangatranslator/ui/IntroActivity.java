/*
 * Shows a five-page intro pager that the user cannot swipe. The next button's click listener and a
 * page-change callback both get this activity and the same fragment array that the adapter pages
 * over. A task posted half a second after creation gets this activity for the next button.
 */
package com.dorterio.mangatranslator.ui;

import app.ui.screens.ActionClickListener;
import app.ui.screens.FragmentPagerStateAdapter;
import app.ui.screens.IntroRevealTask;
import app.ui.screens.IntroSlideFourFragment;
import app.ui.screens.IntroSlideFiveFragment;
import app.ui.screens.IntroSlideOneFragment;
import app.ui.screens.IntroSlideThreeFragment;
import app.ui.screens.IntroSlideTwoFragment;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;

import app.pager.PageChangeCallback;

import np.NPFog;

public class IntroActivity extends AppCompatActivity {

    /**
     * Public and set in onCreate; the helper objects built there get this activity rather than the
     * views themselves.
     */
    public ViewPager2 pager;
    public MaterialButton nextButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(NPFog.d(2120029022));
        //light status bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        nextButton = findViewById(NPFog.d(2119701246));
        pager = findViewById(NPFog.d(2119701127));

        //reveal next button after 500ms
        nextButton.postDelayed(new IntroRevealTask(this), 500);

        //create list of fragment
        final Fragment[] fragments = new Fragment[]{
                new IntroSlideOneFragment(),
                new IntroSlideTwoFragment(),
                new IntroSlideThreeFragment(),
                new IntroSlideFourFragment(),
                new IntroSlideFiveFragment()
        };
        // The same array instance is then passed to the click listener and the page callback, so
        // all three work from one fixed list of five pages.
        pager.setAdapter(new FragmentPagerStateAdapter(this, fragments));
        // With swiping off, the page can only change when code moves the pager, not by a user
        // drag.
        pager.setUserInputEnabled(false);//disable pager swipe

        //next button click
        nextButton.setOnClickListener(new ActionClickListener(this, 0, fragments));
        //callback on page change
        pager.registerOnPageChangeCallback(new PageChangeCallback(this, 1, fragments));
    }

}
