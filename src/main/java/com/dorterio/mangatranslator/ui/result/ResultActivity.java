/*
 * Shows a finished translation run and saves it once to an app-specific folder named after the
 * run. onCreate reads the results from the shared TranslateViewModel and closes the screen when
 * there are none. It turns the first result's language codes into display names and maps every
 * result through ResultMapper. If the run's folder already exists, the results are shown at once;
 * otherwise the folder is made and SaveResultsTask runs on a background thread. showResults reads
 * tlxName, langFrom and langTo, so those fields must be set before it is called.
 */
package com.dorterio.mangatranslator.ui.result;

import app.viewmodel.TranslateViewModel;

import app.ui.screens.BackPressCallback;

import mappers.ResultMapper;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dorterio.mangatranslator.base.BaseApplication;
import com.dorterio.mangatranslator.model.ResultModel;
import com.dorterio.mangatranslator.util.Const;

import androidx.appcompat.app.AppCompatActivity;

import adapter.ResultAdapter;

import com.google.gson.Gson;

import app.dialog.MultiClickListener;

import tasks.SaveResultsTask;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import np.NPFog;

public class ResultActivity extends AppCompatActivity {
    /**
     * Run name shown in the detail text and used as the save folder name; holds "default" until
     * onCreate reads the "tlxName" extra.
     */
    public String tlxName;

    public BaseApplication app;
    public TranslateViewModel viewModel;

    public TextView countText;
    public TextView detailText;
    public TextView storedText;
    public ImageView backButton;
    public CircularProgressIndicator progressIndicator;
    public LinearLayout contentLayout;
    public RecyclerView resultList;

    /**
     * Results after ResultMapper; this is the list handed to showResults on the already-saved
     * path.
     */
    public List translatedItems;
    /**
     * Per-run save folder; whether it exists decides between showing the results directly and
     * saving them first.
     */
    public File sDir;
    public Gson gson;

    public String langFrom;
    public String langTo;

    public ResultActivity() {
        tlxName = "default";
    }

    /**
     * Builds a new adapter on each call; with 3 items the header reads "3 Image Translated".
     */
    public final void showResults(List list) {
        ResultAdapter resultAdapter = new ResultAdapter();
        resultAdapter.items = list;
        resultList.setAdapter(resultAdapter);
        countText.setText(list.size() + " Image Translated");
        detailText.setText("Name: " + tlxName + "\nSource: " + langFrom + "\nTarget: " + langTo);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(NPFog.d(2120029024));
        // Dark status bar icons.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        app = (BaseApplication) getApplication();
        viewModel = (TranslateViewModel) new ViewModelProvider(this, app.viewModelFactory).get(TranslateViewModel.class);
        countText = (TextView) findViewById(NPFog.d(2119700568));
        detailText = (TextView) findViewById(NPFog.d(2119700570));
        storedText = (TextView) findViewById(NPFog.d(2119700569));
        backButton = (ImageView) findViewById(NPFog.d(2119700563));
        contentLayout = (LinearLayout) findViewById(NPFog.d(2119700562));
        progressIndicator = (CircularProgressIndicator) findViewById(NPFog.d(2119700561));
        resultList = (RecyclerView) findViewById(NPFog.d(2119700564));
        resultList.setLayoutManager(new LinearLayoutManager(this));
        // The results come from the ViewModel shared through the application factory; with nothing
        // to show, the screen closes before any listener or task is set up.
        if (viewModel.results.getValue() == null) {
            finish();
            return;
        }
        List list = viewModel.results.getValue();
        if (list.isEmpty()) {
            finish();
            return;
        }
        if (getIntent() != null) {
            tlxName = getIntent().getStringExtra("tlxName");
        }
        backButton.setOnClickListener(new MultiClickListener(13, this));
        gson = new Gson();
        // Languages come from the first result only, since TranslateActivity builds every
        // ResultModel of a run with the same pair.
        langFrom = ((ResultModel) list.get(0)).getLangFrom();
        langTo = ((ResultModel) list.get(0)).getLangTo();
        // Replace language codes with their display names
        for (int i2 = 0; i2 < Const.FLAG_FROM_FULL_ID.length; i2++) {
            // There is no break, so a later matching entry wins; a code with no match stays as the
            // raw code.
            if (Const.FLAG_FROM_FULL_ID[i2].equals(langFrom)) {
                langFrom = Const.FLAG_FROM_FULL[i2];
            }
        }
        for (int i3 = 0; i3 < Const.FLAG_TO_NEW_ID.length; i3++) {
            if (Const.FLAG_TO_NEW_ID[i3].equals(langTo)) {
                langTo = Const.FLAG_TO_NEW[i3];
            }
        }
        translatedItems = (List) list.stream().map(new ResultMapper(1)).collect(Collectors.toList());
        sDir = new File(getExternalFilesDir(null), "saves" + File.separator + "translated" + File.separator + tlxName);
        String str = "Stored: /Android/data/com.dorterio.mangatranslator/files/saves/translated/" + tlxName;
        // Already saved: show the results without saving again
        if (sDir.exists()) {
            showResults(translatedItems);
            storedText.setText(str);
            return;
        }
        // The mkdirs result is only logged; saving goes ahead either way.
        Log.d("ResultActivity", "onCreate: save location make dirs: " + sDir.mkdirs());
        progressIndicator.setVisibility(View.VISIBLE);
        // Saving runs on its own thread, which ends with it. The progress indicator stays visible
        // until that task changes it.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new SaveResultsTask(this, str));
        // shutdown lets the queued save finish while accepting no new work, so the thread ends
        // after the task.
        executor.shutdown();
        // The back callback is registered only on the saving path; the already-saved path keeps
        // the default back behaviour.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(2, this));
    }
}
