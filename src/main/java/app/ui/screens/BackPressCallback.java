/*
 * Back-press handler whose behavior depends on kind and on the host it casts. It skips the intro,
 * gates or clears result screens before finishing them, and asks for exit confirmation on the
 * translate screen. On the two web search screens it walks WebView history first, then needs a
 * second press within a delayed window to exit. It is constructed enabled, so it intercepts Back
 * as soon as it is registered.
 */
package app.ui.screens;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorterio.mangatranslator.ui.main.MainActivity;
import com.dorterio.mangatranslator.ui.premium.PremiumActivity;
import com.dorterio.mangatranslator.ui.result.ResultActivity;
import com.dorterio.mangatranslator.ui.translate.TranslateActivity;
import com.dorterio.mangatranslator.ui.web.Search3Activity;
import com.dorterio.mangatranslator.ui.web.SearchActivity;

import app.browse.CallbackAdapter;
import app.search.ExitConfirmDialog;
import app.common.ClickAction;

public final class BackPressCallback  extends OnBackPressedCallback
{
    /**
     * Values 0–4 select a host type; any other value is handled as SearchActivity after the
     * switch.
     */
    public final int kind;
    public final Object host;

    public BackPressCallback(int kind, Object host) {
        // Passing true enables the callback immediately, so it takes Back from the moment it is
        // added to a dispatcher.
        super(true);
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void handleOnBackPressed() {
        switch (kind) {
            case 0:
                Fragment fragment = (IntroSlideFiveFragment)host;
                FragmentActivity fragmentActivity = fragment.requireActivity();
                Intent intent = new Intent(fragmentActivity, MainActivity.class);
                fragment.startActivity(intent);
                // Finishing the hosting activity keeps Back from returning to the intro once
                // MainActivity opens.
                fragment.requireActivity().finish();
                return;
            case 1:
                PremiumActivity premiumActivity = (PremiumActivity)host;
                // Back does nothing on the premium screen until backEnabled is true.
                if (premiumActivity.backEnabled) {
                    premiumActivity.finish();
                }
                return;
            case 2:
                ResultActivity resultActivity = (ResultActivity)host;
                resultActivity.viewModel.results.setValue(null);
                resultActivity.viewModel.history.setValue(null);
                resultActivity.finish();
                return;
            case 3:
                // Back only opens the confirmation dialog. The screen stays until the dialog's
                // listener acts; that listener is a CallbackAdapter of kind 20 wrapping this
                // callback.
                CallbackAdapter callbackAdapter = new CallbackAdapter(20, this);
                ExitConfirmDialog exitConfirmDialog = new ExitConfirmDialog(0);
                exitConfirmDialog.listener = callbackAdapter;
                exitConfirmDialog.show(((TranslateActivity)host).getSupportFragmentManager(), "dialog_close");
                return;
            case 4:
                Search3Activity search3Activity = (Search3Activity)host;
                if (search3Activity.webView.canGoBack()) {
                    search3Activity.webView.goBack();
                    // Each step back through page history also resets the activity's state through
                    // resetState.
                    Search3Activity.resetState(search3Activity);
                } else if (search3Activity.backPressedOnce) {
                    // Disabling first makes the dispatcher skip this callback and hand the press
                    // to the next handler, or to the default that finishes the activity. Left
                    // enabled, the call would re-enter this method.
                    this.setEnabled(false);
                    ((Search3Activity)host).getOnBackPressedDispatcher().onBackPressed();
                } else {
                    search3Activity.backPressedOnce = true;
                    Toast.makeText(search3Activity, "Press back again to exit", Toast.LENGTH_SHORT).show();
                    Looper looper = Looper.getMainLooper();
                    // After 2000 ms a ClickAction runs with this callback; until then
                    // backPressedOnce marks the pending second press.
                    new Handler(looper).postDelayed(new ClickAction(4, this), 2000L);
                } return;
        }
        // Reached only for kinds other than 0–4, since each of those returns inside the switch.
        SearchActivity searchActivity = (SearchActivity)host;
        if (searchActivity.webView.canGoBack()) {
            searchActivity.webView.goBack();
        } else if (searchActivity.isFinished) {
            this.setEnabled(false);
            ((SearchActivity)host).getOnBackPressedDispatcher().onBackPressed();
        } else {
            // Here isFinished is the first-press flag, playing the role backPressedOnce has for
            // kind 4.
            searchActivity.isFinished = true;
            Toast.makeText(searchActivity, "Press back again to exit", Toast.LENGTH_SHORT).show();
            Looper looper = Looper.getMainLooper();
            // Same 2000 ms window as kind 4, using ClickAction kind 5.
            new Handler(looper).postDelayed(new ClickAction(5, this), 2000L);
        }
    }
}
