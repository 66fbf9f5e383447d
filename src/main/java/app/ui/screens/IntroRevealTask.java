/*
 * Runnable that reveals IntroActivity's next button: it makes the button visible, then plays a
 * 2000 ms FadeInDown animation on it.
 */
package app.ui.screens;

import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dorterio.mangatranslator.ui.IntroActivity;

public final class IntroRevealTask  implements Runnable
{
    public final IntroActivity activity;
    public IntroRevealTask(IntroActivity introActivity) {
        this.activity = introActivity;
    }

    @Override
    public final void run() {
        IntroActivity introActivity = activity;
        View view = introActivity.nextButton;
        // Visibility is set first so that the fade-in can be seen.
        view.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeInDown).duration(2000).playOn(introActivity.nextButton);
    }
}
