/*
 * Shows the profile and settings screen: user ID, daily quota, engine, font, source and target
 * languages, a blank-translation switch, and premium and info banners. onViewCreated binds the
 * views, reads saved choices from the application's preferences, observes the shared
 * TranslateViewModel for flags and user data, gives each row a ProfileClickListener code and
 * listens to a Firestore document for the info text. The listener objects receive this fragment
 * and read and write its public fields, so those fields are the state they share. isOverlayActive
 * is set once per view creation from the running services and blocks language and engine changes.
 */
package app.browse;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.viewmodel.TranslateViewModel;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dorterio.mangatranslator.base.BaseApplication;
import com.dorterio.mangatranslator.model.UserModel;
import com.dorterio.mangatranslator.services.ScreenService;
import com.dorterio.mangatranslator.util.Const;

public class ProfileFragment extends Fragment{
    public TextView userIdText, fontText, infoText, quotaText, engineText,
            sourceFlagText, targetFlagText;
    public MaterialButton premiumButton, copyIdButton;
    public ConstraintLayout premiumBanner, infoBanner;
    public LinearLayout sourceLanguageRow, targetLanguageRow, aboutRow, fontSelectRow, engineSelectRow, blankTranslationRow;
    public LinearProgressIndicator quotaProgress;
    public ImageView engineIcon;
    public BaseApplication app;
    /**
     * This placeholder holds quota -1 and not premium until the userData observer replaces it.
     * ProfileClickListener checks for quota -1 before it opens the target-language picker.
     */
    public UserModel user = new UserModel(-1L, false);
    public boolean isOverlayActive = false;
    public TranslateViewModel viewModel;
    public FirebaseFirestore firestore;
    public MaterialSwitch blankTranslationSwitch;
    /**
     * Set in onViewCreated to the application's deviceId, or "-1" when that is null. It is shown
     * in userIdText and copied by the copy button.
     */
    public String userId;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(np.NPFog.d(2120028954), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        app = (BaseApplication) requireActivity().getApplication();
        viewModel = new ViewModelProvider(
                requireActivity(),
                app.viewModelFactory
        ).get(TranslateViewModel.class);
        firestore = FirebaseFirestore.getInstance();
        userId = app.deviceId == null ? "-1" :
                app.deviceId;

        userIdText = view.findViewById(np.NPFog.d(2119700924));
        copyIdButton = view.findViewById(np.NPFog.d(2119700897));
        premiumButton = view.findViewById(np.NPFog.d(2119700896));

        premiumBanner = view.findViewById(np.NPFog.d(2119700906));
        infoBanner = view.findViewById(np.NPFog.d(2119700907));

        sourceLanguageRow = view.findViewById(np.NPFog.d(2119700908));
        targetLanguageRow = view.findViewById(np.NPFog.d(2119700915));
        infoText = view.findViewById(np.NPFog.d(2119700916));
        quotaText = view.findViewById(np.NPFog.d(2119700921));
        engineText = view.findViewById(np.NPFog.d(2119700922));
        quotaProgress = view.findViewById(np.NPFog.d(2119700913));
        engineIcon = view.findViewById(np.NPFog.d(2119700902));
        ImageView extraIcon = view.findViewById(np.NPFog.d(2119700903));
        sourceFlagText = view.findViewById(np.NPFog.d(2119700927));
        targetFlagText = view.findViewById(np.NPFog.d(2119700925));
        engineSelectRow = view.findViewById(np.NPFog.d(2119700909));
        LinearLayout extraRow = view.findViewById(np.NPFog.d(2119700905));
        fontSelectRow = view.findViewById(np.NPFog.d(2119700910));
        aboutRow = view.findViewById(np.NPFog.d(2119700904));
        blankTranslationRow = view.findViewById(np.NPFog.d(2119700911));
        fontText = view.findViewById(np.NPFog.d(2119700917));
        blankTranslationSwitch = view.findViewById(np.NPFog.d(2119700682));

        // Finding ScreenService among the running services sets isOverlayActive. The click
        // listener and the quota observer then skip their overlay-sensitive steps.
        ActivityManager manager = (ActivityManager) requireActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ScreenService.class.getName().equals(service.service.getClassName())) {
                isOverlayActive = true;
                break;
            }
        }

        // The engine value is 1-based and defaults to 2. LANG_MODEL and RESOURCE_MODEL are indexed
        // with value minus 1, so engine 2 reads element 1, and the stored value must be at least
        // 1.
        int initModel = app.preferences.getInt("engine", 2);
        // ENGINE_CURRENT is static and shared. The language pickers pass it to OptionDialog, so it
        // is set here before those rows are wired.
        Const.ENGINE_CURRENT =  initModel;


        engineText.setText(Const.LANG_MODEL[initModel-1]);
        Glide.with(requireContext())
                .load(Const.RESOURCE_MODEL[Const.ENGINE_CURRENT-1])
                .into(engineIcon);

        userIdText.setText(userId);

        // With the view as owner, these observers go when this view is destroyed.
        viewModel.sourceFlag.observe(getViewLifecycleOwner(),
                new ProfileUpdateListener(this, 1));
        // The target flag has its own observer class, while ProfileUpdateListener serves the
        // source flag (code 1) and user data (code 2).
        viewModel.targetFlag.observe(getViewLifecycleOwner(), new TargetLanguageListener(this));
        viewModel.userData.observe(getViewLifecycleOwner(),
                new ProfileUpdateListener(this, 2));

        sourceLanguageRow.setOnClickListener(new ProfileClickListener(this, 4));

        targetLanguageRow.setOnClickListener(new ProfileClickListener(this, 5));

        engineSelectRow.setOnClickListener(new ProfileClickListener(this, 6));

        // The font preference defaults to 0 and indexes FONT_NAME directly, which is 0-based,
        // unlike the engine value.
        int lastFontUsed = app.preferences.getInt("font", 0);
        String lastFontName = Const.FONT_NAME[lastFontUsed];

        fontText.setText(lastFontName);

        fontSelectRow.setOnClickListener(new ProfileClickListener(this, 7));

        aboutRow.setOnClickListener(new ProfileClickListener(this, 8));

        copyIdButton.setOnClickListener(new ProfileClickListener(this, 9));

        premiumButton.setOnClickListener(new ProfileClickListener(this, 0));

        premiumBanner.setOnClickListener(new ProfileClickListener(this, 1));

        // The starting state comes from the same "isBlankTranslation" key that click codes 2 and 3
        // write.
        boolean isBlankTranslationEnabled = app.preferences.getBoolean("isBlankTranslation", false);
        blankTranslationSwitch.setChecked(isBlankTranslationEnabled);

        blankTranslationRow.setOnClickListener(new ProfileClickListener(this, 2));

        blankTranslationSwitch.setOnClickListener(new ProfileClickListener(this, 3));

        // The app/info document is handled by DocumentListener action 0, which sets infoText
        // or hides infoBanner.
        firestore.collection("app")
                .document("info")
                .addSnapshotListener(new DocumentListener(this, 0));
    }
}
