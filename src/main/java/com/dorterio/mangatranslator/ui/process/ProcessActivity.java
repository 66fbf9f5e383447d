/*
 * Prepares the chosen images for translation. onCreate takes the selected images and the user from
 * the view model, and it closes the screen if either is missing or there is no intent. It then
 * shows the image count and the engine icon, observes the user and both language flags, and splits
 * the images on a background thread behind a progress dialog. setupImageList shows imageList in a
 * three-column grid with touch gestures attached. startTranslate writes imageList back to the view
 * model and opens TranslateActivity with the orientation, both flag ids and the engine. sourceFlag
 * and targetFlag must be set before startTranslate runs, because it reads their ids.
 */
package com.dorterio.mangatranslator.ui.process;

import app.viewmodel.TranslateViewModel;

import app.dialog.ExtractionProgressDialog;
import app.ui.adapter.HistorySelectionAdapter;
import process.FlagObserver;
import process.ActivityAdapter;
import process.ActivityObserver;
import process.ProcessClickListener;
import process.EmptyClickListener;
import process.SplitImagesTask;
import info.InfoDialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dorterio.mangatranslator.base.BaseApplication;
import com.dorterio.mangatranslator.model.FlagModel;
import com.dorterio.mangatranslator.model.UserModel;
import com.dorterio.mangatranslator.ui.translate.TranslateActivity;
import com.dorterio.mangatranslator.util.Const;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import np.NPFog;

public class ProcessActivity extends AppCompatActivity {

    public BaseApplication application;
    public TranslateViewModel viewModel;
    public TextView countText, sourceLanguageText, targetLanguageText, optionText, hintText;
    public ImageView actionImage, hintImage, engineImage;
    public RecyclerView imagesRecyclerView;
    public MaterialButton startButton;
    public MaterialCheckBox verticalCheckBox;
    public CircularProgressIndicator progressIndicator;
    /**
     * This is the same list object that selectedModels held, so the adapter, the touch helper and
     * startTranslate all work on it.
     */
    public List imageList;
    public FlagModel sourceFlag;
    public FlagModel targetFlag;
    /**
     * onCreate overwrites this with Const.ENGINE_CURRENT.
     */
    public int engine = 2;
    public FirebaseFirestore firestore;
    public UserModel user;
    public HistorySelectionAdapter imageAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(NPFog.d(2120029025));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        application = (BaseApplication) getApplication();
        viewModel = new ViewModelProvider(this, application.viewModelFactory).get(TranslateViewModel.class);
        firestore = FirebaseFirestore.getInstance();
        countText = findViewById(NPFog.d(2119700893));
        sourceLanguageText = findViewById(NPFog.d(2119700886));
        targetLanguageText = findViewById(NPFog.d(2119700885));
        optionText = findViewById(NPFog.d(2119700892));
        hintText = findViewById(NPFog.d(2119700894));
        engineImage = findViewById(NPFog.d(2119700882));
        actionImage = findViewById(NPFog.d(2119700881));
        hintImage = findViewById(NPFog.d(2119700876));
        startButton = findViewById(NPFog.d(2119700875));
        verticalCheckBox = findViewById(NPFog.d(2119700878));
        progressIndicator = findViewById(NPFog.d(2119700884));
        imagesRecyclerView = findViewById(NPFog.d(2119700891));
        imagesRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        imageList = viewModel.selectedModels.getValue();
        // finish() does not end onCreate, so each failed check returns straight away.
        if (imageList == null || imageList.size() == 0) {
            finish();
            return;
        }
        user = viewModel.userData.getValue();
        if (user == null) {
            finish();
            return;
        }
        if (getIntent() == null) {
            finish();
            return;
        }
        boolean fromBrowser = getIntent().getBooleanExtra("from_browser", false);
        boolean trial = application.preferences.getBoolean("trial_used", false);
        // The count is a format argument. Five selected images pass 5 into the string.
        countText.setText(getString(NPFog.d(2118324802), imageList.size()));
        engine = Const.ENGINE_CURRENT;
        // Engines 1 and 3 each have their own icon. Any other value, the default 2 included, gets
        // the third icon.
        if (engine == 1) { Glide.with(this).load(2131165419).into(engineImage); }
        else if (engine == 3) { Glide.with(this).load(2131165443).into(engineImage);
        } else { Glide.with(this).load(2131165418).into(engineImage); }
        // The user and target flag observers share ActivityObserver with different tags, while the
        // source flag uses FlagObserver.
        viewModel.userData.observe(this, new ActivityObserver(this, 0));
        viewModel.sourceFlag.observe(this, new FlagObserver(this));
        viewModel.targetFlag.observe(this, new ActivityObserver(this, 1));
        ExtractionProgressDialog progBar = new ExtractionProgressDialog();
        progBar.title = "Loading images...";
        // The dialog is shown before the task is queued, so it is already on screen when the split
        // work starts.
        progBar.show(getSupportFragmentManager(), "split_images");
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new SplitImagesTask(this, progBar, 0));
        // shutdown() still lets the queued task finish and then releases the single worker thread.
        executor.shutdown();
        actionImage.setOnClickListener(new ProcessClickListener(this, 0));
        hintImage.setOnClickListener(new EmptyClickListener(0));
        optionText.setOnClickListener(new ProcessClickListener(this, 1));
        hintText.setOnClickListener(new EmptyClickListener(1));
        startButton.setOnClickListener(new ProcessClickListener(this, 2));
        // This confirmation appears every time onCreate gets past its checks.
        new InfoDialog("Confirm", "Make sure image quality good enough so OCR system can detect the text").show(getSupportFragmentManager(), "confirm_lang");
    }

    public final void setupImageList() {
        BaseApplication base = application;
        FragmentManager fm = getSupportFragmentManager();
        List imageFiles = imageList;
        HistorySelectionAdapter adapter = new HistorySelectionAdapter();
        // The adapter fields are filled as they stand: items with the application, listener with
        // the fragment manager, and selected with imageList.
        adapter.items = base;
        adapter.listener = fm;
        adapter.selected = imageFiles;
        imageAdapter = adapter;
        adapter.folder = new FlagObserver(this);
        imagesRecyclerView.setAdapter(adapter);
        // Touch gestures on the grid go through an ActivityAdapter callback bound to this
        // activity.
        new ItemTouchHelper(new ActivityAdapter(this)).attachToRecyclerView(imagesRecyclerView);
    }

    public final void startTranslate() {
        // LiveData.setValue must be called on the main thread. It stores the list in its current
        // order and contents.
        viewModel.selectedModels.setValue(imageList);
        Intent intent = new Intent(this, TranslateActivity.class);
        intent.putExtra("isVertical", verticalCheckBox.isChecked());
        intent.putExtra("langFrom", sourceFlag.getFlagId());
        intent.putExtra("langTo", targetFlag.getFlagId());
        intent.putExtra("engine", engine);
        startActivity(intent);
        progressIndicator.setVisibility(View.GONE);
        // Closing this screen keeps it off the back stack once TranslateActivity has started.
        finish();
    }
}
