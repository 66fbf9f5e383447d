/*
 * Lists saved translation history from the "history" preference, which holds a JSON array that
 * Gson parses into HistoryModel objects. An empty array shows the empty-state text and image and
 * attaches no adapter. Otherwise an adapter over the list and the app's external files directory
 * is attached. A HistoryItemListener that holds that same adapter and directory is set on it.
 */
package com.dorterio.mangatranslator.ui.history;

import app.viewmodel.TranslateViewModel;

import app.history.HistoryItemListener;

import com.google.gson.Gson;
import app.ui.adapter.HistorySelectionAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dorterio.mangatranslator.base.BaseApplication;
import com.dorterio.mangatranslator.model.HistoryModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import np.NPFog;

public class HistoryActivity extends AppCompatActivity {

    public RecyclerView historyList;
    public TextView emptyText;
    public ImageView emptyImage;
    public CircularProgressIndicator loadingIndicator;
    /**
     * Raw ArrayList holding the HistoryModel items parsed in onCreate.
     */
    public ArrayList historyItems;

    public BaseApplication baseApplication;
    public TranslateViewModel viewModel;
    public Gson gson;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(NPFog.d(2120028949));

        baseApplication = (BaseApplication) getApplication();
        viewModel = new ViewModelProvider(this, baseApplication.viewModelFactory).get(TranslateViewModel.class);

        emptyText = findViewById(NPFog.d(2119701027));
        emptyImage = findViewById(NPFog.d(2119701016));
        loadingIndicator = findViewById(NPFog.d(2119701023));

        historyList = findViewById(NPFog.d(2119701021));
        LinearLayoutManager plm = new LinearLayoutManager(this);
        // Reverse layout puts item 0 at the bottom, so the last entry in the stored array is drawn
        // at the top.
        plm.setReverseLayout(true);
        plm.setStackFromEnd(true);
        historyList.setLayoutManager(plm);

        gson = new Gson();
        // A missing key falls back to "[]", which gives an empty array; a stored string that is
        // not valid JSON for this type makes fromJson throw and ends onCreate.
        HistoryModel[] list = gson.fromJson(baseApplication.preferences.getString(
                "history", "[]"
        ), HistoryModel[].class);
        // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList that can grow
        // and shrink.
        historyItems = new ArrayList<>(Arrays.asList(list));

        if (historyItems.size() == 0){
            //show empty
            emptyText.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.VISIBLE);
        }else{
            //assign adapter
            File file = getExternalFilesDir(null);
            // getExternalFilesDir(null) can return null when shared storage is unavailable; the
            // value is passed on as it is.
            HistorySelectionAdapter adapter = new HistorySelectionAdapter(baseApplication, historyItems, file);
            // The listener is set after the adapter is built, because it needs that adapter, and
            // before the adapter is attached to the list.
            adapter.listener = new HistoryItemListener(this, adapter, file);
            historyList.setAdapter(adapter);
        }
    }

}
