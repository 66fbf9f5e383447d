package config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.dorterio.mangatranslator.R;

import app.dialog.MultiClickListener;
import app.search.SearchViewModel;
import app.wrapper.DelegatingHandler;

/**
 * Capture settings of the comic browser. The switches and the interval show the browser's current
 * config; OK checks the interval and stores a new config in the shared SearchViewModel.
 */
public class SettingsBinding extends DialogFragment {
    public MaterialSwitch manualSwitch;
    public MaterialSwitch startTopSwitch;
    public MaterialSwitch jumpPageSwitch;
    public EditText intervalInput;
    public SearchViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_capture_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        manualSwitch = view.findViewById(R.id.switch_manual_capture);
        startTopSwitch = view.findViewById(R.id.switch_start_top);
        jumpPageSwitch = view.findViewById(R.id.switch_jump_page);
        intervalInput = view.findViewById(R.id.input_capture_interval);
        // The activity's view model, so the browser observes what this dialog stores.
        viewModel = new ViewModelProvider(requireActivity()).get(SearchViewModel.class);
        viewModel.configData.observe(getViewLifecycleOwner(), new DelegatingHandler(0, this));
        view.findViewById(R.id.button_save_settings).setOnClickListener(new MultiClickListener(17, this));
    }
}
