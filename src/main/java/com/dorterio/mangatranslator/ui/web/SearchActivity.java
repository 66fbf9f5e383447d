/*
 * Browser screen for capture mode: it loads a start URL, sets the capture limit by user tier,
 * posts starting capture settings into SearchViewModel and observes them, and opens a settings
 * dialog. All toolbar and action buttons share ToolbarClickListener, chosen by an int index from 0
 * to 6. onCaptureStep either ends the session or runs the next step off the main thread through
 * CallbackTask. The activity finishes early when there is no intent or no loaded user.
 */
package com.dorterio.mangatranslator.ui.web;

import app.tasks.CallbackTask;

import app.factory.ViewModelFactory;

import app.viewmodel.TranslateViewModel;

import app.browse.CallbackAdapter;
import app.browse.DispatchHolder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dorterio.mangatranslator.base.BaseApplication;
import com.dorterio.mangatranslator.model.ConfigModel;
import com.dorterio.mangatranslator.model.UserModel;
import com.dorterio.mangatranslator.ui.process.ProcessActivity;

import androidx.appcompat.app.AppCompatActivity;

import app.search.ToolbarClickListener;
import app.search.SearchSubmitListener;
import app.search.SearchViewModel;
import app.search.BrowserWebViewClient;

import config.SettingsBinding;

import app.ui.screens.BackPressCallback;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import np.NPFog;

/**
 * Browser screen that collects captures into capturedPages and hands them to ProcessActivity
 * once the step count reaches maxCaptures.
 */
public class SearchActivity extends AppCompatActivity {

    public WebView webView;
    public MaterialButton captureButton, clearButton, searchButton;
    public ImageView backImage, forwardImage, reloadImage, closeImage;
    public EditText searchInput;
    public TranslateViewModel viewModel;
    public BaseApplication app;
    public Toolbar toolbar;
    public FrameLayout overlayContainer;
    public CircularProgressIndicator loadingIndicator;
    public TextView titleText;
    /**
     * Raw list; it is created only after the user check passes, so it stays null if onCreate
     * finished early.
     */
    public ArrayList capturedPages;
    public SearchViewModel configViewModel;

    // State Variables
    public boolean isSelecting = false;
    public boolean isManual = false;
    public boolean isFinished = false;

    public boolean isJumpPage = true;
    public boolean isStartTop = true;
    public boolean isPaused = false;

    // Settings
    public int captureIntervalMs = 300;
    /**
     * This default is always replaced in onCreate once a user is loaded: 100 for premium users, 30
     * otherwise.
     */
    public int maxCaptures = 20; // Batas maksimal

    // Variable Helper
    public Bitmap capturedBitmap = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(NPFog.d(2120029031));

        // --- 1. LIGHT STATUS BAR ---
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        );

        TextView headerText = findViewById(NPFog.d(2119700507));
        titleText = findViewById(NPFog.d(2119700501));
        TextView subtitleText = findViewById(NPFog.d(2119700502));

        // Control Bar
        searchInput = findViewById(NPFog.d(2119700486));
        backImage = findViewById(NPFog.d(2119700490));
        forwardImage = findViewById(NPFog.d(2119700495));
        reloadImage = findViewById(NPFog.d(2119700488));
        closeImage = findViewById(NPFog.d(2119700489));

        webView = findViewById(NPFog.d(2119700511));

        TextView placeholderText = findViewById(NPFog.d(2119700506));
        captureButton = findViewById(NPFog.d(2119700606));
        clearButton = findViewById(NPFog.d(2119700605));
        searchButton = findViewById(NPFog.d(2119700607));
        overlayContainer = findViewById(NPFog.d(2119700484));
        loadingIndicator = findViewById(NPFog.d(2119700499));
        toolbar = findViewById(NPFog.d(2119700496));

        app = (BaseApplication) getApplication();
        ViewModelFactory factory = app.viewModelFactory;

        viewModel = new ViewModelProvider(this, factory).get(TranslateViewModel.class);
        configViewModel = new ViewModelProvider(this).get(SearchViewModel.class);

        // Checked first, because the intent's web_url extra is read below.
        if(getIntent() == null){
            finish();
            return;
        }
        // userData is read once; a null value closes the screen before any capture state is set
        // up.
        UserModel user = viewModel.userData.getValue();

        if(user == null){
            Toast.makeText(app, "User not found, reload the app", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        capturedPages = new ArrayList<>();

        if(user.isPremium()){
            maxCaptures = 100;
        }
        else{
            maxCaptures = 30;
        }

        String destUrl = getIntent().getStringExtra("web_url");

        if (destUrl == null) {
            destUrl = "";
        }

        // 3. Setup WebView
        toolbar.setSubtitle(destUrl);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        // 4. Setup Clients
        BrowserWebViewClient client = new BrowserWebViewClient();
        client.listener = new CallbackAdapter(26, this);
        webView.setWebViewClient(client);

        // Same routing rule as in Search3Activity.loadUrlOrSearch, except that input made only of
        // spaces loads the default page here instead of searching.
        if (destUrl.trim().isEmpty()) {
            webView.loadUrl("https://m.comic.naver.com/");
        } else if (!destUrl.trim().startsWith("http://") && !destUrl.trim().startsWith("https://")) {
            webView.loadUrl("https://www.google.com/search?q=" + Uri.encode(destUrl));
        } else {
            webView.loadUrl(destUrl);
        }


        // 1. Ambil lokasi WebView (dalam pixel)
        int[] webViewLocation = new int[2];
        webView.getLocationInWindow(webViewLocation);

        int x1 = webViewLocation[0];
        int y1 = webViewLocation[1];
        // Pakai webView.getWidth() biar akurat sesuai layout
        int x2 = x1 + webView.getWidth();
        int y2 = y1 + webView.getHeight();

        // 2. Buat Rect area WebView
        new Rect(x1, y1, x2, y2);

        // postValue delivers the value later on the main thread; the observer added next still
        // receives it, since LiveData gives the latest value to each observer once it becomes
        // active.
        configViewModel.configData.postValue(new ConfigModel(false, true, true, 300));
        // DispatchHolder with mode 29 applies each new ConfigModel to this activity.
        configViewModel.configData.observe(this, new DispatchHolder(29, this));

        // --- 4. BUTTON LISTENERS ---
        backImage.setOnClickListener(new ToolbarClickListener(this, 1));
        forwardImage.setOnClickListener(new ToolbarClickListener(this, 2));
        reloadImage.setOnClickListener(new ToolbarClickListener(this, 3));

        searchInput.setOnEditorActionListener(new SearchSubmitListener(this, 1));
        // Capture, clear and search actions use indexes 4 to 6 of the same listener class.
        captureButton.setOnClickListener(new ToolbarClickListener(this, 4));
        clearButton.setOnClickListener(new ToolbarClickListener(this, 5));
        searchButton.setOnClickListener(new ToolbarClickListener(this, 6));
        closeImage.setOnClickListener(new ToolbarClickListener(this, 0));

        // 5. Tampilkan Dialog Config
        SettingsBinding configDialog = new SettingsBinding();
        configDialog.show(getSupportFragmentManager(), "config_dlg");

        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(5, this));
    }

    /**
     * Stops only when count equals maxCaptures exactly. Otherwise, while isFinished is false, the
     * next step runs in the background; once isFinished is true, a step does nothing.
     */
    public static void onCaptureStep(SearchActivity activity, int count) {
        if (count == activity.maxCaptures) {
            activity.openProcessScreen();
        } else {
            if(activity.isFinished == false) {
                // Each step creates a new single-thread executor, so consecutive steps may run on
                // different threads; each thread ends with its step.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new CallbackTask(activity, count, 7)
                        );
                // shutdown lets the queued task finish and then ends that thread; it does not wait
                // for the task.
                executor.shutdown();
            }
        }
    }

    // ==========================================
    // DATA & NAVIGATION
    // ==========================================

    public final void openProcessScreen() {
        // 1. Simpan Data ke Shared ViewModel (Biar ProcessActivity bisa baca)
        viewModel.selectedModels.postValue(capturedPages);

        // 2. Kirim Sinyal
        Intent i = new Intent(this, ProcessActivity.class);
        // The extra tells ProcessActivity that it was opened from the browser.
        i.putExtra("from_browser", true);
        startActivity(i);

        // Closing the browser means that going back from ProcessActivity does not return to this
        // screen.
        finish();
    }
}
