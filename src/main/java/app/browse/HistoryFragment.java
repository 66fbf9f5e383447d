/*
 * Lists saved translation histories, read as a JSON array from the app preferences. When the array
 * is empty, only the empty-state icon and text are shown. Otherwise the clear button and a
 * HistorySelectionAdapter are wired up, together with a HistoryActionListener that shares the
 * external files directory and this fragment's progress indicator for open, share and delete. The
 * TranslateViewModel comes from the activity scope, and HistoryLoader posts opened pages into it.
 */
package app.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import app.dialog.MultiClickListener;
import app.ui.adapter.HistorySelectionAdapter;
import app.viewmodel.TranslateViewModel;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dorterio.mangatranslator.base.BaseApplication;
import com.dorterio.mangatranslator.model.HistoryModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import np.NPFog;

public class HistoryFragment extends Fragment {
    public BaseApplication application;
    public TextView emptyText;
    public ImageView emptyIcon;
    public CircularProgressIndicator progressIndicator;
    public RecyclerView historyList;
    public Gson json;
    public ImageView clearButton;
    /**
     * Histories in their stored order, handed to the adapter.
     */
    public ArrayList<HistoryModel> historyItems;

    public TranslateViewModel viewModel;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(NPFog.d(2120028949), container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        application = (BaseApplication) requireActivity().getApplication();
        viewModel = new ViewModelProvider(requireActivity(),
                application.viewModelFactory).get(TranslateViewModel.class);

        emptyText = view.findViewById(NPFog.d(2119701027));
        emptyIcon = view.findViewById(NPFog.d(2119701016));
        clearButton = view.findViewById(NPFog.d(2119701022));
        progressIndicator = view.findViewById(NPFog.d(2119701023));
        historyList = view.findViewById(NPFog.d(2119701021));

        requireActivity();
        LinearLayoutManager layout = new LinearLayoutManager(requireActivity());
        // Reverse layout together with stack-from-end draws the last stored entry at the top and
        // keeps the list anchored there.
        layout.setReverseLayout(true);
        layout.setStackFromEnd(true);
        historyList.setLayoutManager(layout);

        // load history from preference
        json = new Gson();
        // The default "[]" makes a first run parse to an empty array instead of failing.
        String data = application.preferences.getString("history", "[]");
        HistoryModel[] array = json.fromJson(data, HistoryModel[].class);
        List<HistoryModel> history = Arrays.asList(array);
        historyItems = new ArrayList<>(history);

        // Returning here leaves the clear button without a click listener and the list without an
        // adapter.
        if (historyItems.size() == 0) {
            emptyIcon.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            return;
        }

        // Stops here if the fragment is no longer attached, since requireActivity below would
        // throw in that case.
        if (!this.isAdded())
            return;

        this.clearButton.setOnClickListener(new MultiClickListener(4, this));

        File externalDir = requireActivity().getExternalFilesDir(null);
        HistorySelectionAdapter adapter = new HistorySelectionAdapter(application, this.historyItems, externalDir);
        // The listener and the adapter get the same directory, so listed, opened and shared pages
        // resolve to the same files.
        HistoryActionListener callback = new HistoryActionListener(this, adapter, externalDir);
        adapter.listener = callback;
        this.historyList.setAdapter(adapter);

    }
}
