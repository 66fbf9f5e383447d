package app.search;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.dorterio.mangatranslator.ui.web.Search3Activity;

public final class ToolbarScrollListener implements View.OnScrollChangeListener {
   public final Search3Activity activity;

   public ToolbarScrollListener(Search3Activity search3Activity) {
      this.activity = search3Activity;
   }

   @Override
   public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
      int deltaY = scrollY - oldScrollY;

      // Scrolling down slides the card and overlay
      // down by the card height (200 px card gives translationY 200), and scrolling up brings them
      // back. The flag keeps the animation from restarting on every scroll event.
      if (deltaY > 0 && this.activity.isCardShown) {
         this.activity.isCardShown = false;
         ViewPropertyAnimator animator = this.activity.cardView.animate();
         animator.translationY((float)this.activity.cardView.getHeight()).setDuration(300L);
         animator.start();

         ViewPropertyAnimator overlayAnimator = this.activity.overlayContainer.animate();
         overlayAnimator.translationY((float)this.activity.cardView.getHeight()).setDuration(300L);
         overlayAnimator.start();
      } else if (deltaY < 0 && !this.activity.isCardShown) {
         this.activity.isCardShown = true;
         ViewPropertyAnimator animator = this.activity.cardView.animate();
         animator.translationY(0).setDuration(300L);
         animator.start();

         ViewPropertyAnimator overlayAnimator = this.activity.overlayContainer.animate();
         overlayAnimator.translationY(0).setDuration(300L);
         overlayAnimator.start();
      }

   }
}
