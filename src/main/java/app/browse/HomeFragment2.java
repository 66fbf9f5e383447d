/*
 * Builds a home screen of cards for importing content, starting a screen overlay and browsing
 * sites, and wires each card, button and help icon to a click listener keyed by a number.
 * onViewCreated gets the shared TranslateViewModel from the activity through the application's
 * factory, loads two fonts, binds the views and checks whether ScreenService is running before it
 * shows the status. Three activity-result launchers are registered as field initializers, so
 * registration runs while the fragment is constructed. Two LiveData observers on the view model
 * pass user data and the browse model to callbacks that hold this fragment.
 */
package app.browse;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import app.dialog.MultiClickListener;
import app.viewmodel.TranslateViewModel;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dorterio.mangatranslator.base.BaseApplication;
import com.dorterio.mangatranslator.model.FlagModel;
import com.dorterio.mangatranslator.model.UserModel;
import com.dorterio.mangatranslator.services.ScreenService;

public class HomeFragment2 extends Fragment {

    /**
     * These views are assigned in onViewCreated and stay null until then, so any code that touches
     * them must run after the view exists.
     */
    public MaterialCardView importCard, screenOverlayCard, siteCard, linkCard;
    public ImageView importHelpIcon, overlayHelpIcon, browseHelpIcon, siteIcon, premiumIcon;
    public TextView statusText, siteTitleText, siteUrlText, siteLabel;
    public MaterialButton addSiteButton, browseButton;
    /**
     * Stays false until onViewCreated finds ScreenService running. updateStatusText picks its
     * label from this flag.
     */
    public boolean isOverlayActive = false;
    public BaseApplication application;
    public UserModel user;
    public final Gson gson = new Gson();
    public TranslateViewModel viewModel;
    public Typeface boldTypeface;
    public Typeface regularTypeface;

    /**
     * registerForActivityResult has to be called before the fragment reaches CREATED, and a field
     * initializer meets that. GetMultipleContents hands ImportResultCallback code 0 a list of
     * picked content URIs.
     */
    public final ActivityResultLauncher imagePickLauncher = registerForActivityResult(
            new ActivityResultContracts.GetMultipleContents(),
            new ImportResultCallback(this, 0));

    /**
     * GetContent returns one URI, or null if the picker is cancelled, to FileImportCallback.
     */
    public final ActivityResultLauncher documentPickLauncher = registerForActivityResult(
            new ActivityResultContracts.GetContent(),
            new FileImportCallback(this));

    /**
     * StartActivityForResult passes the raw ActivityResult to ImportResultCallback code 1.
     */
    public final ActivityResultLauncher screenCaptureLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ImportResultCallback(this, 1));

    /**
     * Returns true when the caller should stop. The checks run in order and return at the first
     * failure, so only one toast is shown. For example, source "none" and target "none" reports
     * only the source. Ids are compared ignoring case, so "EN" and "en" count as the same
     * language.
     */
    public static boolean hasLanguageError(HomeFragment2 f, FlagModel source, FlagModel target) {
        if (source.getFlagId().equalsIgnoreCase("none")) {
            Toast.makeText(f.application, "Select language source", Toast.LENGTH_SHORT).show();
            return true;
        }
        if (target.getFlagId().equalsIgnoreCase("none")) {
            Toast.makeText(f.application, "Select language target", Toast.LENGTH_SHORT).show();
            return true;
        }
        if (source.getFlagId().equalsIgnoreCase(target.getFlagId())) {
            Toast.makeText(f.application, "Selected language cannot same", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Only the text, size and font differ between the two states: active uses 16 with
     * boldTypeface, inactive uses 14 with regularTypeface, and both use the same colour. The
     * typefaces must already be loaded, so call this only after onViewCreated sets them.
     */
    public final void updateStatusText() {
        if (isOverlayActive) {
            statusText.setText("Screen\n(Active)");
            statusText.setTextColor(requireActivity().getColor(2131034183));
            statusText.setTextSize(16);
            statusText.setTypeface(boldTypeface, Typeface.BOLD);
        } else {
            statusText.setText("Screen\nOverlay");
            statusText.setTextColor(requireActivity().getColor(2131034183));
            statusText.setTextSize(14);
            statusText.setTypeface(regularTypeface, Typeface.BOLD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(np.NPFog.d(2120028955), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        application = (BaseApplication) requireActivity().getApplication();
        // A ViewModelProvider scoped to the activity returns one TranslateViewModel instance to
        // every fragment of that activity, so this state is shared with them.
        viewModel = new ViewModelProvider(
                requireActivity(),
                application.viewModelFactory
        ).get(TranslateViewModel.class);
        FirebaseFirestore.getInstance();
        boldTypeface = getResources().getFont(2131230721);
        regularTypeface = getResources().getFont(2131230720);

        importCard = view.findViewById(np.NPFog.d(2119701036));
        screenOverlayCard = view.findViewById(np.NPFog.d(2119701043));
        siteCard = view.findViewById(np.NPFog.d(2119701041));
        linkCard = view.findViewById(np.NPFog.d(2119701042));

        importHelpIcon = view.findViewById(np.NPFog.d(2119701185));
        overlayHelpIcon = view.findViewById(np.NPFog.d(2119701191));
        browseHelpIcon = view.findViewById(np.NPFog.d(2119701053));
        siteIcon = view.findViewById(np.NPFog.d(2119701048));
        premiumIcon = view.findViewById(np.NPFog.d(2119701211));

        TextView titleText = view.findViewById(np.NPFog.d(2119701222));
        statusText = view.findViewById(np.NPFog.d(2119701220));
        siteTitleText = view.findViewById(np.NPFog.d(2119701217));
        siteUrlText = view.findViewById(np.NPFog.d(2119701216));
        siteLabel = view.findViewById(np.NPFog.d(2119701218));
        addSiteButton = view.findViewById(np.NPFog.d(2119701030));
        browseButton = view.findViewById(np.NPFog.d(2119701029));
        ActivityManager manager = (ActivityManager) requireActivity().getSystemService(Context.ACTIVITY_SERVICE);

        // Mark the overlay as active when the screen service is already running
        if (manager != null) {
            // Since Android 8.0, getRunningServices lists only the caller's own services, which
            // still includes ScreenService. The service is matched by its fully qualified class
            // name.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (ScreenService.class.getName().equals(service.service.getClassName())) {
                    isOverlayActive = true;
                    updateStatusText();
                    break;
                }
            }
        }

        // Each view gets an ActionClickListener holding this fragment and its own code from 0 to
        // 9. The code picks the action inside that listener.
        importCard.setOnClickListener(new ActionClickListener(this, 2));
        screenOverlayCard.setOnClickListener(new ActionClickListener(this, 3));
        siteCard.setOnClickListener(new ActionClickListener(this, 4));
        siteLabel.setOnClickListener(new ActionClickListener(this, 5));
        addSiteButton.setOnClickListener(new ActionClickListener(this, 6));
        browseButton.setOnClickListener(new ActionClickListener(this, 7));
        linkCard.setOnClickListener(new ActionClickListener(this, 8));
        premiumIcon.setOnClickListener(new ActionClickListener(this, 9));
        importHelpIcon.setOnClickListener(new ActionClickListener(this, 0));
        // The overlay help icon is the only view here that gets a MultiClickListener instead, with
        // 5 as its first argument.
        overlayHelpIcon.setOnClickListener(new MultiClickListener(5, this));
        browseHelpIcon.setOnClickListener(new ActionClickListener(this, 1));

        // The observers are bound to the view lifecycle, so they stop when the view is destroyed
        // and a recreated view registers new ones.
        viewModel.userData.observe(getViewLifecycleOwner(), new FileImportCallback(this));
        viewModel.browseModel.observe(getViewLifecycleOwner(), new ImportResultCallback(this, 2));
    }
}
