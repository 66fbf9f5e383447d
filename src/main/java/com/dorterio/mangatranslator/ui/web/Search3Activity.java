/*
 * Browser screen for real-time translation: it reads source and target languages and a start URL
 * from the intent, builds the text recognizer, block drawer and translator, sets up a
 * JavaScript-enabled WebView, and wires click, scroll, touch and LiveData listeners from
 * app.search and related packages. When no user data is loaded yet, it finishes right after
 * starting the page load. Scroll-stop work goes through the main-thread handler as delayedTask,
 * which resetState and onDestroy remove. drawTranslatedBlocks paints the translations of
 * recognized text blocks onto a canvas.
 */
package com.dorterio.mangatranslator.ui.web;

import app.drawer.DefaultDrawer;

import app.listeners.SuggestionClickListener;

import app.viewmodel.TranslateViewModel;

import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.recognition.LanguageTextRecognizer;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dorterio.mangatranslator.R;
import com.dorterio.mangatranslator.base.BaseApplication;
import com.dorterio.mangatranslator.model.UserModel;
import com.dorterio.mangatranslator.model.tlx.TlxBlockModel;

import androidx.appcompat.app.AppCompatActivity;

import app.search.SearchScreenController;
import app.search.ScrollStopTask;
import app.search.TouchHandler;
import app.search.ToolbarScrollListener;
import app.search.NavigationClickListener;
import app.search.SearchSubmitListener;
import app.search.SearchViewModel;
import app.search.BrowserWebViewClient;
import app.search.ProcessState;

import app.adapter.SuggestionAdapter;

import app.browse.CallbackAdapter;

import app.dialog.MessageDialog;

import app.actions.ActionCallback;

import app.ui.screens.BackPressCallback;

import app.translate.Translator;

import app.flow.MultiHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import np.NPFog;

public class Search3Activity extends AppCompatActivity {

    public static final int DEFAULT_FLAG = 0;
    public ImageView backButton, forwardButton, overlayIcon, closeButton;
    public AutoCompleteTextView urlInput;
    public CircularProgressIndicator loadingIndicator, translationProgress;

    public WebView webView;
    public MaterialCardView cardView;
    public TranslateViewModel appViewModel;
    public SearchViewModel viewModel;
    public Translator processor;
    public BaseApplication app;
    public FirebaseFirestore firestore;
    public LanguageTextRecognizer recognizer;
    public DefaultDrawer blockRenderer;
    public FrameLayout overlayContainer;
    public UserModel user;
    public ImageView placeholderImage;
    public TextView helpText, statusText;

    public boolean isCardShown = true;
    public boolean isRealtimeOn = false;
    public boolean backPressedOnce = false;

    public String sourceLanguage = "ja";
    public String targetLanguage = "en";
    /**
     * Bound to the main looper, so tasks posted here, such as delayedTask, run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ScrollStopTask delayedTask;
    public long oneTimeTl = 0;
    public int maxCharacter = 50;
    public int lastScrollY = 0;

    public final AtomicBoolean isNewChanges = new AtomicBoolean(false);
    /**
     * Atomic flags, so they can be read and set from any thread without extra locking.
     */
    public final AtomicBoolean isOneTimeRunning;

    public Search3Activity() {
        isOneTimeRunning = new AtomicBoolean(false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(NPFog.d(2120029029));

        // 1. Light status bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // 2. Init Views
        webView = findViewById(NPFog.d(2119700511));
        loadingIndicator = findViewById(NPFog.d(2119700499));
        cardView = findViewById(NPFog.d(2119700483));
        overlayContainer = findViewById(NPFog.d(2119700485));
        placeholderImage = findViewById(NPFog.d(2119700493));
        translationProgress = findViewById(NPFog.d(2119700503));
        helpText = findViewById(NPFog.d(2119700505));
        statusText = findViewById(NPFog.d(2119700500));

        urlInput = findViewById(NPFog.d(2119700486));
        backButton = findViewById(NPFog.d(2119700490));
        forwardButton = findViewById(NPFog.d(2119700495));
        overlayIcon = findViewById(NPFog.d(2119700494));
        closeButton = findViewById(NPFog.d(2119700489));

        // 3. Init Data
        sourceLanguage = getIntent().getStringExtra("lang_from");
        targetLanguage = getIntent().getStringExtra("lang_target");

        app = (BaseApplication) getApplication();
        appViewModel = new ViewModelProvider(this, app.viewModelFactory).get(TranslateViewModel.class);
        viewModel = new ViewModelProvider(this).get(SearchViewModel.class);

        firestore = FirebaseFirestore.getInstance();
        recognizer = new LanguageTextRecognizer(sourceLanguage);
        // The font index comes from preferences, defaulting to 0; onResume rebuilds the drawer
        // with the same lookup.
        blockRenderer = new DefaultDrawer(app.getTypeface(app.preferences.getInt("font", 0)));
        MultiHandler.getHttpClient();
        processor = Translator.getInstance(); // Ambil Singleton

        String lang = sourceLanguage;
        if (!lang.equalsIgnoreCase("ja") && !lang.equalsIgnoreCase("ko")) {
            lang.equalsIgnoreCase("zh");
        }
        maxCharacter = 50;
        String destUrl = getIntent().getStringExtra("web_url");

        // A missing extra is treated as empty, which selects the fixed default page below.
        if (destUrl == null) {
            destUrl = "";
        }

        // 3. Setup WebView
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
        // SearchScreenController receives the page-load callbacks of this client.
        client.listener = new SearchScreenController(this);
        webView.setWebViewClient(client);

        // A single task object is created here; the same reference is later removed from handler,
        // so it must not be replaced with a new instance.
        delayedTask = new ScrollStopTask(this, 0);
        webView.setOnTouchListener(new TouchHandler(0, this));

        webView.setOnScrollChangeListener(new ToolbarScrollListener(this));

        // --- ADAPTER AUTOCOMPLETE ---
        // 1. Siapin Data
        java.util.List<String> data = new java.util.ArrayList<>();
        data.add("Java Spring Framework");
        data.add("Android Studio Guide");
        data.add("Bangkok Travel Tips");
        // Tambah beberapa URL buat percobaan
        data.add("https://rawdex.com");
        data.add("https://rawkuma.com");
        data.add("https://shinigami.com");

        // 2. Buat Adapter
        SuggestionAdapter autoCompleteAdapter = new SuggestionAdapter(this, R.layout.item_mangadex, data);

        // Inject List biar Full Copy
        autoCompleteAdapter.items = new java.util.ArrayList<>(data);

        // 3. Pasang ke AutoComplete
        urlInput.setAdapter(autoCompleteAdapter);

        // 6. Pakai destUrl di sini!
        urlInput.setText(destUrl);
        if (destUrl.isEmpty()) {
            webView.loadUrl("https://m.comic.naver.com/");
        } else {

            loadUrlOrSearch(destUrl);
        }

        // userData is read once synchronously; if it is still null the screen closes, although the
        // WebView has already begun loading.
        user = appViewModel.userData.getValue();
        if(user == null){
            finish();
            return;
        }
        // 6. Setup Observers
        appViewModel.userData.observe(this, new CallbackAdapter(25, this));

        // A second SearchScreenController instance, separate from the one on the WebView client,
        // reacts to processState changes.
        viewModel.processState.observe(this, new SearchScreenController(this));

        // 7. Setup Listeners
        backButton.setOnClickListener(new NavigationClickListener(this, 0));
        forwardButton.setOnClickListener(new NavigationClickListener(this, 1));

        urlInput.setOnEditorActionListener(new SearchSubmitListener(this, 0));

        // --- LOGIKA KLIK SUGGESTION ---
        urlInput.setOnItemClickListener(new SuggestionClickListener(1, this));

        helpText.setOnClickListener(new NavigationClickListener(this, 2));
        closeButton.setOnClickListener(new NavigationClickListener(this, 3));

        // The guide dialog opens on each onCreate; the isAutomaticFirstOpen preference is only
        // written here, after showing.
        MessageDialog guideDialog = new MessageDialog(0);
        guideDialog.imageResId = -1;
        guideDialog.title = "Real-time Translation";
        guideDialog.message = "";
        guideDialog.gifResId = R.drawable.gif_realtime;
        guideDialog.dismissHandler = new ActionCallback(23);
        guideDialog.show(getSupportFragmentManager(), "dlg_realtime_guide");
        app.preferences.edit()
                .putBoolean("isAutomaticFirstOpen", true)
                .apply();

        // Back presses go to BackPressCallback with mode 4, not to the default activity finish.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(4, this));
    }

    public final void loadUrlOrSearch(String input) {
        if (input.isEmpty()) return;
        if (!input.trim().startsWith("http://") && !input.trim().startsWith("https://")) {
            webView.loadUrl("https://www.google.com/search?q=" + Uri.encode(input));
        } else {
            webView.loadUrl(input);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removes a pending scroll-stop task so it cannot run after the activity is destroyed.
        handler.removeCallbacks(delayedTask);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (blockRenderer != null && app != null) {
            // Rebuilt on resume so a font chosen elsewhere takes effect when the user comes back.
            blockRenderer = new DefaultDrawer(app.getTypeface(app.preferences.getInt("font", 0)));
        }
    }

    /**
     * Hides the overlay icon, sets processState to START and cancels any pending scroll-stop task.
     * LiveData.setValue must be called on the main thread, so this must be as well.
     */
    public static void resetState(Search3Activity activity) {
        activity.overlayIcon.setVisibility(View.GONE);
        activity.viewModel.processState.setValue(ProcessState.START);
        activity.handler.removeCallbacks(activity.delayedTask);
    }

    /**
     * Recursive: each call takes one block from the iterator and calls itself until the iterator
     * is empty, which consumes it. w maps a block's original text to its translation; blocks
     * without an entry are skipped.
     */
    public final void drawTranslatedBlocks(Iterator<TlxBlockModel> iterator, HashMap<String, String> w, DefaultDrawer canvasRenderer, Canvas c) {
        if (!iterator.hasNext()) return;
        TlxBlockModel block = iterator.next();

        String translation = w.get(block.getText());
        Log.d("Search2Activity", "oneTimeDraw: draw masuk: "+block.getText()+" w "+translation);
        if (translation != null) {
            // Strips a leading number and dot: "3.Hello" becomes "Hello", while "12. Hi" keeps its
            // space and becomes " Hi".
            translation = translation.replaceAll("^\\d+\\.", "");
            // The canvas width and height go along so the drawer can place the block relative to
            // the canvas size.
            canvasRenderer.drawBlock(block, c.getWidth(), c.getHeight(), translation, c,true);
        }
        drawTranslatedBlocks(iterator, w, canvasRenderer, c);
    }
}
