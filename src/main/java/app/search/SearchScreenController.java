/*
 * Bridges Search3Activity to browser events, a dialog's dismissal and changes of its process
 * state. URL changes fill the address bar and a missing URL shows a snackbar. Page start and
 * finish swap the loading indicator and placeholder, and each resets the capture state. Dismissing
 * the dialog opens PremiumActivity, and each process state decides which of the overlay icon and
 * progress bar is shown.
 */
package app.search;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.Observer;

import com.dorterio.mangatranslator.ui.premium.PremiumActivity;
import com.dorterio.mangatranslator.ui.web.Search3Activity;
import com.google.android.material.snackbar.Snackbar;

import app.dialog.DismissHandler;
import np.NPFog;

public final class SearchScreenController implements BrowserCallbacks, DismissHandler, Observer {
   public final Search3Activity activity;

   public SearchScreenController(Search3Activity activity) {
      this.activity = activity;
   }

   @Override
   public void onUrlChanged(String url) {
      Log.d("Search2Activity", "onClick: listen url: ".concat(url));
      this.activity.urlInput.setText(url);
   }

   @Override
   public void onUrlMissing() {
      Snackbar.make(this.activity.findViewById(android.R.id.content), "Url not found", Snackbar.LENGTH_SHORT).show();
   }

   @Override
   public void onPageStarted() {
      this.activity.loadingIndicator.setVisibility(View.VISIBLE);
      // The placeholder leaves the layout while a page loads.
      this.activity.placeholderImage.setVisibility(View.GONE);
      // State is reset at both the start and the finish of a load, so anything begun during
      // loading is reset again at its end.
      Search3Activity.resetState(this.activity);
   }

   @Override
   public void onPageFinished() {
      // INVISIBLE keeps the indicator's layout space, unlike GONE.
      this.activity.loadingIndicator.setVisibility(View.INVISIBLE);
      this.activity.placeholderImage.setVisibility(View.VISIBLE);
      Search3Activity.resetState(this.activity);
   }

   @Override
   public void onDismissed() {
      this.activity.startActivity(new Intent(this.activity, PremiumActivity.class));
   }

   @Override
   public void onChanged(Object any) {
      // START, PROCESS and COMPLETE each have a case; FAILED matches none and leaves the
      // views as they are. A value that is not a ProcessState fails the cast, and null fails at
      // the switch.
      ProcessState state = (ProcessState)any;
      
      switch (state) {
         case START:
            // The drawable id comes from NPFog.d at run time; START and COMPLETE pass different
            // arguments.
            this.activity.overlayIcon.setImageDrawable(this.activity.getDrawable(NPFog.d(2119570021)));
            this.activity.overlayIcon.setVisibility(View.VISIBLE);
            this.activity.translationProgress.setVisibility(View.GONE);
            break;
         case PROCESS:
            // While processing, the progress bar replaces the icon.
            this.activity.translationProgress.setVisibility(View.VISIBLE);
            this.activity.overlayIcon.setVisibility(View.GONE);
            break;
         case COMPLETE:
            this.activity.overlayIcon.setImageDrawable(this.activity.getDrawable(NPFog.d(2119570327)));
            this.activity.overlayIcon.setVisibility(View.VISIBLE);
            this.activity.translationProgress.setVisibility(View.GONE);
      }
   }
}
