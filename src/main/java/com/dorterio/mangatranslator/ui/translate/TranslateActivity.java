/*
 * Translates a batch of selected pages one at a time and hands the collected results to
 * ResultActivity. onCreate reads the engine and languages from the intent and the pages from the
 * shared TranslateViewModel. It builds the recognizer, an optional bubble detector and the
 * translation handlers, then calls processNextImage. Each call recognizes the text of the next
 * page through a callback object rather than a loop. translateBlocks translates blocks one by one
 * and, once its iterator is used up, records a ResultModel and calls processNextImage again. When
 * index passes the last page, results and history are posted and ResultActivity starts with the
 * run name.
 */
package com.dorterio.mangatranslator.ui.translate;

import holders.PagerHolder;

import translation.TranslationCallback;

import app.drawer.DefaultDrawer;

import app.viewmodel.TranslateViewModel;

import app.ui.screens.BackPressCallback;

import app.common.IteratorUtils;

import app.browse.DispatchHolder;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.recognition.LanguageTextRecognizer;
import com.dorterio.mangatranslator.base.BaseApplication;
import com.dorterio.mangatranslator.model.ResultModel;
import com.dorterio.mangatranslator.model.SelectedModel;
import com.dorterio.mangatranslator.model.tlx.TlxBlockModel;
import com.dorterio.mangatranslator.ui.result.ResultActivity;

import progress.ProgressViewModel;

import detection.BubbleDetector;

import app.translate.Translator;

import app.flow.MultiHandler;

import app.values.Ordinals;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import storage.StorageContext;

import np.NPFog;

public class TranslateActivity extends AppCompatActivity {

    public BaseApplication app;

    public TranslateViewModel viewModel;
    public ProgressViewModel progressModel;

    public TextView statusText;

    /**
     * Same list object as the ViewModel's selectedModels value; index points into it.
     */
    public List selectedImages;
    /**
     * One ResultModel per finished page, posted to the ViewModel at the end.
     */
    public ArrayList results;
    public ArrayList history;

    /**
     * Internal engine number: 3 until onCreate maps the intent extra. translateRecognized uses it
     * both to pick the key and as the engine passed to the translator.
     */
    public int engine;

    public String langFrom;
    public String langTo;
    /**
     * True for zh, ko or ja sources; passed to drawBlock for every translated block.
     */
    public boolean isCjkSource;
    public String tlxName;

    public LanguageTextRecognizer recognizer;

    /**
     * Guards processNextImage so that, after the end, another call neither posts results again nor
     * starts a second ResultActivity.
     */
    public boolean finished;
    /**
     * Next page to take; it is advanced before recognition starts, so a callback that calls
     * processNextImage again moves on to the following page.
     */
    public int index;
    public BubbleDetector bubbleDetector;
    public MultiHandler visionHandler;
    public boolean advancedVision;
    public boolean blankTranslation;
    public MultiHandler translationHandler;
    public Translator translator;

    public int processedCount;
    /**
     * Pages times two, set in onCreate; it is the divisor in nextProgressPercent.
     */
    public int totalSteps;

    public TranslateActivity() {
        index = 0;
        engine = 3;
        isCjkSource = false;
        finished = false;
        advancedVision = false;
        blankTranslation = false;
        processedCount = 0;
        totalSteps = 0;
    }

    /**
     * Both iterators are drained into lists. The first gives the median text size and is sent for
     * translation. The second is drawn onto the canvas with a fresh mutable ARGB_8888 copy of the
     * page.
     */
    public static void translateRecognized(TranslateActivity activity, SelectedModel selectedModel, Bitmap bitmap, DefaultDrawer defaultDrawer, Iterator it, Iterator it2, Canvas canvas, boolean blank) {
        ArrayList list = IteratorUtils.toList(it);
        ArrayList list2 = IteratorUtils.toList(it2);
        defaultDrawer.computeMedianSize(list, bitmap.getWidth(), bitmap.getHeight());
        DefaultDrawer.wipeExteriorAndDraw(bitmap.copy(Bitmap.Config.ARGB_8888, true), list2, canvas, blank);
        // Key for the selected translation engine
        String key;
        // Ordinals 0 and 1 share apiKey and 2 uses geminiKey; 3 to 9 call getApiKey with the
        // ordinal plus one, so ordinal 5 reads getApiKey(6). Any other ordinal sends an empty key.
        switch (Ordinals.ordinalOf(activity.engine)) {
            case 0:
            case 1:
                key = activity.app.apiKey;
                break;
            case 2:
                key = activity.app.geminiKey;
                break;
            case 3:
                key = activity.app.getApiKey(4);
                break;
            case 4:
                key = activity.app.getApiKey(5);
                break;
            case 5:
                key = activity.app.getApiKey(6);
                break;
            case 6:
                key = activity.app.getApiKey(7);
                break;
            case 7:
                key = activity.app.getApiKey(8);
                break;
            case 8:
                key = activity.app.getApiKey(9);
                break;
            case 9:
                key = activity.app.getApiKey(10);
                break;
            default:
                key = "";
                break;
        }
        activity.translator.translate(activity.engine, list, activity.langTo, new TranslationCallback(activity, list, defaultDrawer, canvas, selectedModel, bitmap, 9), key);
    }

    /**
     * Translates one block per call and passes the remaining iterator inside StorageContext so the
     * chain can go on; a page with no blocks is still recorded, then the next page starts.
     */
    public static void translateBlocks(TranslateActivity activity, SelectedModel selectedModel, Bitmap bitmap, DefaultDrawer defaultDrawer, Iterator it, Canvas canvas) {
        if (!it.hasNext()) {
            activity.results.add(new ResultModel(selectedModel.getUri(), bitmap, activity.langFrom, activity.langTo));
            activity.processNextImage();
            return;
        }
        TlxBlockModel tlxBlockModel = (TlxBlockModel) it.next();
        Log.d("TranslateActivity", "recognizeComplete: text: " + tlxBlockModel.getText());
        activity.translationHandler.translateText(tlxBlockModel.getText(), activity.langFrom, activity.langTo, new StorageContext(activity, defaultDrawer, tlxBlockModel, bitmap, canvas, selectedModel, it));
    }

    /**
     * Recurses once per block, so the stack depth equals the block count. A translation is looked
     * up by the block's source text, and a block with no entry is drawn with an empty string.
     */
    public final void drawTranslatedBlocks(Iterator it, HashMap hashMap, DefaultDrawer defaultDrawer, Canvas canvas) {
        if (!it.hasNext()) {
            return;
        }
        TlxBlockModel tlxBlockModel = (TlxBlockModel) it.next();
        String str = (String) hashMap.getOrDefault(tlxBlockModel.getText(), "");
        Log.d("TranslateActivity", "oneTimeDraw: draw masuk: " + tlxBlockModel.getText() + " w " + str);
        if (str != null) {
            // Strip a leading number such as "1."
            defaultDrawer.drawBlock(tlxBlockModel, canvas.getWidth(), canvas.getHeight(), str.replaceAll("^\\d+\\.", ""), canvas, isCjkSource);
        }
        drawTranslatedBlocks(it, hashMap, defaultDrawer, canvas);
    }

    /**
     * Integer division against totalSteps, which must be set first. With 3 pages totalSteps is 6,
     * so the first call returns 1*100/6 = 16.
     */
    public final int nextProgressPercent() {
        processedCount++;
        return (processedCount * 100) / totalSteps;
    }

    public final void processNextImage() {
        if (finished) {
            return;
        }
        if (index >= selectedImages.size()) {
            finished = true;
            Log.d("TranslateActivity", "startTlx: TOTAL TOKEN USAGE: " + app.tokenUsage);
            // postValue is used because this can be reached from recognition or translation
            // callbacks off the main thread.
            viewModel.results.postValue(results);
            viewModel.history.postValue(history);
            Intent intent = new Intent(this, ResultActivity.class);
            // ResultActivity uses this name for its detail text and save folder.
            intent.putExtra("tlxName", tlxName);
            startActivity(intent);
            finish();
            return;
        }
        SelectedModel selectedModel = (SelectedModel) selectedImages.get(index);
        Bitmap bitmap = selectedModel.getBitmap();
        index++;
        // A page without a bitmap is skipped, since index has already moved past it.
        if (bitmap == null) {
            processNextImage();
            return;
        }
        // Translations are drawn on the page: one decoded immutable (archives) is copied.
        if (!bitmap.isMutable()) bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // A new drawer per page, using the font chosen in preferences.
        DefaultDrawer defaultDrawer = new DefaultDrawer(app.getTypeface(app.preferences.getInt("font", 0)));
        if (advancedVision) {
            ArrayList blocks = new ArrayList();
            ArrayList bubbles = new ArrayList();
            progressModel.status.postValue("Initializing... \n" + nextProgressPercent() + "%");
            bubbleDetector.detect(bitmap, new TranslationCallback(this, blocks, bitmap, defaultDrawer, selectedModel, bubbles, 8));
        } else {
            progressModel.status.postValue("Processing Image Locally...\n" + nextProgressPercent() + "%");
            recognizer.recognize(bitmap, new PagerHolder(this, bitmap, defaultDrawer, selectedModel, 16, false));
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(NPFog.d(2120029028));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Keeps the screen on during a long run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        app = (BaseApplication) getApplication();
        viewModel = (TranslateViewModel) new ViewModelProvider(this, app.viewModelFactory).get(TranslateViewModel.class);
        progressModel = (ProgressViewModel) new ViewModelProvider(this).get(ProgressViewModel.class);
        TextView textView = (TextView) findViewById(NPFog.d(2119700615));
        TextView textView2 = (TextView) findViewById(NPFog.d(2119700610));
        statusText = (TextView) findViewById(NPFog.d(2119700609));
        if (getIntent() == null) {
            finish();
            return;
        }
        // Map the engine id from the intent to the internal engine type
        switch (getIntent().getIntExtra("engine", 2)) {
            case 2:
                engine = 3;
                break;
            case 3:
                engine = 2;
                break;
            case 4:
                engine = 4;
                break;
            case 5:
                engine = 5;
                break;
            case 6:
                engine = 6;
                break;
            case 7:
                engine = 7;
                break;
            case 8:
                engine = 8;
                break;
            case 9:
                engine = 9;
                break;
            case 10:
                engine = 10;
                break;
            default:
                engine = 1;
                break;
        }
        langFrom = getIntent().getStringExtra("langFrom");
        langTo = getIntent().getStringExtra("langTo");
        List list = viewModel.selectedModels.getValue();
        selectedImages = list;
        if (list != null && !list.isEmpty()) {
            if (langFrom.equalsIgnoreCase("zh") || langFrom.equalsIgnoreCase("ko") || langFrom.equalsIgnoreCase("ja")) {
                isCjkSource = true;
            }
            blankTranslation = app.preferences.getBoolean("isBlankTranslation", false);
            // Date and time to the minute plus the first 8 characters of a random UUID, so two
            // runs in the same minute still get distinct folder names.
            tlxName = DateTimeFormatter.ofPattern("yyyy-MM-dd HH-mm").format(LocalDateTime.now()) + "-" + UUID.randomUUID().toString().substring(0, 8);
            Log.d("TranslateActivity", "onCreate: tlxName: " + tlxName);
            results = new ArrayList();
            history = new ArrayList();
            app.getTypeface(app.preferences.getInt("font", 0));
            recognizer = new LanguageTextRecognizer(langFrom);
            // Advanced vision is on only when the "visionModel" preference equals "advanced",
            // ignoring case; the detector and visionHandler exist only then.
            advancedVision = app.preferences.getString("visionModel", "default").equalsIgnoreCase("advanced");
            if (advancedVision) {
                bubbleDetector = new BubbleDetector(getAssets());
                visionHandler = new MultiHandler(this, recognizer);
            }
            translationHandler = MultiHandler.getHttpClient();
            translator = Translator.getInstance();
            processedCount = 0;
            // Two progress steps per page; the list is known to be non-empty here, so the divisor
            // is never zero.
            totalSteps = selectedImages.size() * 2;
            getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(3, this));
            progressModel.status.observe(this, new DispatchHolder(26, this));
            processNextImage();
            return;
        }
        // A null or empty selection closes the screen without starting a run.
        finish();
    }
}
