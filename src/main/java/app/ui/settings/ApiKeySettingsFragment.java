/*
 * Bottom sheet for choosing a translation engine from three built-in option cards and seven
 * provider cards that each need an API key. onViewCreated finds every view and reads the user from
 * the activity's shared view model. It then wires the option cards to SettingsOptionClickListener
 * and sets up each provider through bindProvider. Taps on a provider's card or status text come
 * back to showKeyInput, whose dialog reports a saved key through a KeySavedCallback. Every engine
 * choice goes to engineSelector, which this class does not assign, so it must be set before any
 * card is tapped.
 */
package app.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.card.MaterialCardView;
import com.dorterio.mangatranslator.base.BaseApplication;
import com.dorterio.mangatranslator.model.UserModel;

import app.core.ActionHandler;
import app.dialog.ApiKeyDialog;
import app.listeners.KeySavedCallback;
import app.viewmodel.TranslateViewModel;

import np.NPFog;

public class ApiKeySettingsFragment extends BottomSheetDialogFragment {
   /**
    * Scoped to the activity, so this is the same instance the activity and its other fragments get
    * from the same factory.
    */
   public TranslateViewModel viewModel;
   public BaseApplication app;
   /**
    * Read once in onViewCreated. Later changes to the view model's user data do not reach it, so
    * dimming and premium checks use the value from creation time.
    */
   public UserModel user;
   /**
    * Receives engines 1 to 3 from the option cards and engines 4 to 10 from the provider cards.
    */
   public ActionHandler engineSelector;
   public MaterialCardView cardOption1;
   public MaterialCardView cardOption2;
   public MaterialCardView cardOption3;
   public MaterialCardView papagoCard;
   public MaterialCardView deeplCard;
   public MaterialCardView baiduCard;
   public MaterialCardView deepseekCard;
   public MaterialCardView claudeCard;
   public MaterialCardView geminiCard;
   public MaterialCardView gptCard;
   public TextView papagoKeyLabel;
   public TextView deeplKeyLabel;
   public TextView baiduKeyLabel;
   public TextView deepseekKeyLabel;
   public TextView claudeKeyLabel;
   public TextView geminiKeyLabel;
   public TextView gptKeyLabel;
   public TextView papagoKeyStatus;
   public TextView deeplKeyStatus;
   public TextView baiduKeyStatus;
   public TextView deepseekKeyStatus;
   public TextView claudeKeyStatus;
   public TextView geminiKeyStatus;
   public TextView gptKeyStatus;

   /**
    * Sets up one provider row: dims the card for non-premium users, fills the label and status
    * from the engine's saved key, and attaches both listeners. Dimming only lowers alpha, so the
    * card still takes taps and its listener handles the premium redirect.
    */
   public final void bindProvider(MaterialCardView card, TextView keyLabel, TextView keyStatus, int engine, String serviceName) {
      if (!this.user.isPremium()) {
         card.setAlpha(0.4F);
      }

      // The label shows the key stored at bind time. The same views are also handed to both
      // listeners, and through them to the dialog callback.
      updateKeyLabel(keyLabel, keyStatus, this.app.getApiKey(engine));
      ApiKeyClickListener cardListener = new ApiKeyClickListener(this, engine, serviceName, keyLabel, keyStatus);
      card.setOnClickListener(cardListener);
      ApiKeyInputClickListener statusListener = new ApiKeyInputClickListener(this, engine, serviceName, keyLabel, keyStatus);
      keyStatus.setOnClickListener(statusListener);
   }

   /**
    * Opens the key dialog pre-filled with the engine's current key, and the callback carries the
    * engine and this row's views. The tag includes the engine number, so engine 5 gives
    * "key_input_5" and each provider's dialog has its own tag in the child fragment manager.
    */
   public final void showKeyInput(int engine, String serviceName, TextView keyLabel, TextView keyStatus) {
      String savedKey = this.app.getApiKey(engine);
      KeySavedCallback callback = new KeySavedCallback(this, engine, keyLabel, keyStatus);
      ApiKeyDialog dialog = new ApiKeyDialog();
      dialog.serviceName = serviceName;
      dialog.savedKey = savedKey;
      dialog.keyCallback = callback;
      dialog.show(this.getChildFragmentManager(), "key_input_" + engine);
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
      return inflater.inflate(NPFog.d(2120028929), group, false);
   }

   @Override
   public final void onViewCreated(View view, Bundle bundle) {
      super.onViewCreated(view, bundle);
      // The application holds the API keys, preferences and view model factory used below, so it
      // is fetched first.
      this.app = (BaseApplication)this.requireActivity().getApplication();
      this.viewModel = new ViewModelProvider(this.requireActivity(), this.app.viewModelFactory).get(TranslateViewModel.class);
      TextView title = (TextView)view.findViewById(NPFog.d(2119701489));
      this.cardOption1 = (MaterialCardView)view.findViewById(NPFog.d(2119701377));
      this.cardOption2 = (MaterialCardView)view.findViewById(NPFog.d(2119701379));
      this.cardOption3 = (MaterialCardView)view.findViewById(NPFog.d(2119701376));
      this.papagoCard = (MaterialCardView)view.findViewById(NPFog.d(2119701381));
      this.deeplCard = (MaterialCardView)view.findViewById(NPFog.d(2119701501));
      this.baiduCard = (MaterialCardView)view.findViewById(NPFog.d(2119701503));
      this.deepseekCard = (MaterialCardView)view.findViewById(NPFog.d(2119701500));
      this.claudeCard = (MaterialCardView)view.findViewById(NPFog.d(2119701502));
      this.geminiCard = (MaterialCardView)view.findViewById(NPFog.d(2119701378));
      this.gptCard = (MaterialCardView)view.findViewById(NPFog.d(2119701383));
      this.papagoKeyLabel = (TextView)view.findViewById(NPFog.d(2119700622));
      this.deeplKeyLabel = (TextView)view.findViewById(NPFog.d(2119700618));
      this.baiduKeyLabel = (TextView)view.findViewById(NPFog.d(2119700612));
      this.deepseekKeyLabel = (TextView)view.findViewById(NPFog.d(2119700617));
      this.claudeKeyLabel = (TextView)view.findViewById(NPFog.d(2119700619));
      this.geminiKeyLabel = (TextView)view.findViewById(NPFog.d(2119700616));
      this.gptKeyLabel = (TextView)view.findViewById(NPFog.d(2119700623));
      this.papagoKeyStatus = (TextView)view.findViewById(NPFog.d(2119700631));
      this.deeplKeyStatus = (TextView)view.findViewById(NPFog.d(2119700627));
      this.baiduKeyStatus = (TextView)view.findViewById(NPFog.d(2119700621));
      this.deepseekKeyStatus = (TextView)view.findViewById(NPFog.d(2119700626));
      this.claudeKeyStatus = (TextView)view.findViewById(NPFog.d(2119700620));
      this.geminiKeyStatus = (TextView)view.findViewById(NPFog.d(2119700625));
      this.gptKeyStatus = (TextView)view.findViewById(NPFog.d(2119700624));
      // getValue is null until user data has been posted. A default UserModel stands in so that
      // the isPremium calls below always have an object.
      this.user = this.viewModel.userData.getValue();
      if (this.user == null) {
         this.user = new UserModel(30L, false);
      }

      // Only the third option card is dimmed, because it is the only option that
      // SettingsOptionClickListener checks for premium.
      if (!this.user.isPremium()) {
         this.cardOption3.setAlpha(0.4F);
      }

      // Option numbers run opposite to card order. cardOption3 gets 0 (engine 3, premium only) and
      // cardOption2 gets 1 (engine 2). cardOption1 gets 2, which falls to the default branch and
      // picks engine 1.
      this.cardOption3.setOnClickListener(new SettingsOptionClickListener(this, 0));
      this.cardOption2.setOnClickListener(new SettingsOptionClickListener(this, 1));
      this.cardOption1.setOnClickListener(new SettingsOptionClickListener(this, 2));
      MaterialCardView papago = this.papagoCard;
      TextView papagoLabel = this.papagoKeyLabel;
      TextView papagoStatus = this.papagoKeyStatus;
      // Provider engines run 4 to 10 in card order, and each name becomes the key dialog's service
      // name.
      this.bindProvider(papago, papagoLabel, papagoStatus, 4, "Papago");
      MaterialCardView deepl = this.deeplCard;
      TextView deeplLabel = this.deeplKeyLabel;
      TextView deeplStatus = this.deeplKeyStatus;
      this.bindProvider(deepl, deeplLabel, deeplStatus, 5, "DeepL");
      MaterialCardView baidu = this.baiduCard;
      TextView baiduLabel = this.baiduKeyLabel;
      TextView baiduStatus = this.baiduKeyStatus;
      this.bindProvider(baidu, baiduLabel, baiduStatus, 6, "Baidu");
      MaterialCardView deepseek = this.deepseekCard;
      TextView deepseekLabel = this.deepseekKeyLabel;
      TextView deepseekStatus = this.deepseekKeyStatus;
      this.bindProvider(deepseek, deepseekLabel, deepseekStatus, 7, "DeepSeek-V3");
      MaterialCardView claude = this.claudeCard;
      TextView claudeLabel = this.claudeKeyLabel;
      TextView claudeStatus = this.claudeKeyStatus;
      this.bindProvider(claude, claudeLabel, claudeStatus, 8, "Claude-Sonnet-4.5");
      MaterialCardView gemini = this.geminiCard;
      TextView geminiLabel = this.geminiKeyLabel;
      TextView geminiStatus = this.geminiKeyStatus;
      this.bindProvider(gemini, geminiLabel, geminiStatus, 9, "Gemini-3");
      MaterialCardView gpt = this.gptCard;
      TextView gptLabel = this.gptKeyLabel;
      TextView gptStatus = this.gptKeyStatus;
      this.bindProvider(gpt, gptLabel, gptStatus, 10, "GPT-5");
   }

   // Shows a shortened key, or a hint when none is set.
   public static void updateKeyLabel(TextView keyLabel, TextView keyStatus, String key) {
      // A null key is handled like an empty one. A key longer than 8 characters keeps its first 8
      // plus "...", so a 20-character key shows as "Key: " followed by 8 characters and "...". A
      // key of exactly 8 characters is shown whole.
      if (key != null && !key.isEmpty()) {
         StringBuilder text = new StringBuilder("Key: ");
         String shown;
         if (key.length() > 8) {
            shown = key.substring(0, 8) + "...";
         } else {
            shown = key;
         }

         text.append(shown);
         keyLabel.setText(text.toString());
         // The status text is visible only when a key is set, and gone otherwise, so its
         // click handler is reachable only then.
         keyStatus.setVisibility(View.VISIBLE);
      } else {
         keyLabel.setText("Tap to set API Key");
         keyStatus.setVisibility(View.GONE);
      }
   }
}
