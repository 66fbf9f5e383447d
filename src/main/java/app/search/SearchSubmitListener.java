package app.search;

import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dorterio.mangatranslator.ui.web.Search3Activity;
import com.dorterio.mangatranslator.ui.web.SearchActivity;

import androidx.appcompat.app.AppCompatActivity;

public final class SearchSubmitListener implements TextView.OnEditorActionListener {
   public final int mode;
   public final AppCompatActivity activity;

   public SearchSubmitListener(AppCompatActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      switch (this.mode) {
         case 0: {
            boolean handled = false;
            // Other actions return false so the editor's
            // default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
               String text = v.getText().toString();
               String query = text.trim();
               if (!query.isEmpty()) {
                  Search3Activity activity = (Search3Activity)this.activity;
                  Search3Activity.resetState(activity);

                  View focused = activity.getCurrentFocus();
                  if (focused != null) {
                     // The keyboard is hidden through the focused view's window token; with
                     // nothing focused this step is skipped.
                     InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                     if (inputManager != null) {
                        inputManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                     }
                  }

                  activity.loadUrlOrSearch(query);
                  handled = true;
               }
            }

            return handled;
         }
         default: {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
               SearchActivity activity = (SearchActivity)this.activity;
               // This mode reads searchInput rather than the TextView passed in, and keeps the
               // text untrimmed for loading.
               String url = activity.searchInput.getText().toString();
               if (url.trim().isEmpty()) {
                  // An empty entry shows a toast yet still returns false.
                  Toast.makeText(activity, "Url cannot empty", Toast.LENGTH_SHORT).show();
               } else {
                  // anything that is not an http(s) address is sent to a web search
                  if (!url.startsWith("http://") && !url.startsWith("https://")) {
                     // For example, one piece becomes the search URL ending in q=one%20piece.
                     url = "https://www.google.com/search?q=".concat(Uri.encode(url));
                  }

                  activity.webView.loadUrl(url);
                  handled = true;
               }
            }

            return handled;
         }
      }
   }
}
