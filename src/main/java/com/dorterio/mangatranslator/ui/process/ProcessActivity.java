package com.dorterio.mangatranslator.ui.process;

import viewmodel.TranslateViewModel;

import app.dialog.ExtractionProgressDialog;
import app.ui.adapter.HistorySelectionAdapter;
import process.FlagObserver;
import process.ActivityAdapter;
import process.ActivityObserver;
import process.ProcessClickListener;
import process.EmptyClickListener;
import process.SplitImagesTask;
import w0.o;
import w0.p_2;
import w0.q_2;
import w0.r_2;
import w0.s_2;
import alert.InfoDialog;
import X3.c_2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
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

import f.k_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import np.NPFog;

public class ProcessActivity extends k_2 {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    public BaseApplication application;
    public TranslateViewModel viewModel;
    public TextView countText, secondaryText, tertiaryText, optionText, hintText;
    public ImageView actionImage, hintImage, engineImage;
    public RecyclerView imagesRecyclerView;
    public MaterialButton startButton;
    public MaterialCheckBox verticalCheckBox;
    public CircularProgressIndicator progressIndicator;
    public List imageList;
    public FlagModel sourceFlag;
    public FlagModel targetFlag;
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
        secondaryText = findViewById(NPFog.d(2119700886));
        tertiaryText = findViewById(NPFog.d(2119700885));
        optionText = findViewById(NPFog.d(2119700892));
        hintText = findViewById(NPFog.d(2119700894));
        engineImage = findViewById(NPFog.d(2119700882));
        actionImage = findViewById(NPFog.d(2119700881));
        hintImage = findViewById(NPFog.d(2119700876));
        startButton = findViewById(NPFog.d(2119700875));
        verticalCheckBox = findViewById(NPFog.d(2119700878));
        progressIndicator = findViewById(NPFog.d(2119700884));
        imagesRecyclerView = findViewById(NPFog.d(2119700891));
        imagesRecyclerView.setLayoutManager(new GridLayoutManager());
        imageList = (List) viewModel.imagesData.d();
        if (imageList == null || imageList.size() == 0) {
            finish();
            return;
        }
        user = (UserModel) viewModel.userData.d();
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
        countText.setText(getString(NPFog.d(2118324802), imageList.size()));
        engine = Const.ENGINE_CURRENT;
        if (engine == 1) { Glide.b(this).c(this).q(2131165419).A(engineImage); }
        else if (engine == 3) { Glide.b(this).c(this).q(2131165443).A(engineImage);
        } else { Glide.b(this).c(this).q(2131165418).A(engineImage); }
        viewModel.userData.e(this, new ActivityObserver(this, 0));
        viewModel.sourceData.e(this, new FlagObserver(this));
        viewModel.engineData.e(this, new ActivityObserver(this, 1));
        ExtractionProgressDialog progBar = new ExtractionProgressDialog();
        progBar.title = "Loading images...";
        progBar.i(getSupportFragmentManager(), "split_images");
        Executors.newSingleThreadExecutor().execute(new SplitImagesTask(this, progBar, 0));
        actionImage.setOnClickListener(new ProcessClickListener(this, 0));
        hintImage.setOnClickListener(new EmptyClickListener(0));
        optionText.setOnClickListener(new ProcessClickListener(this, 1));
        hintText.setOnClickListener(new EmptyClickListener(1));
        startButton.setOnClickListener(new ProcessClickListener(this, 2));
        new InfoDialog("Confirm", "Make sure image quality good enough so OCR system can detect the text").i(getSupportFragmentManager(), "confirm_lang");
    }

    public final void setupImageList() {
        BaseApplication base = application;
        FragmentManager fm = getSupportFragmentManager();
        List imageFiles = imageList;
        HistorySelectionAdapter adapter = new HistorySelectionAdapter();
        adapter.items = base;
        adapter.listener = fm;
        adapter.selected = imageFiles;
        imageAdapter = adapter;
        adapter.folder = new FlagObserver(this);
        imagesRecyclerView.setAdapter(adapter);
        // Attach the drag helper to the image list, detaching it from any previous list first
        ActivityAdapter dragAdapter = new ActivityAdapter(this);
        s_2 itemTouchDragCallback = new s_2(dragAdapter);
        RecyclerView recyclerView = imagesRecyclerView;
        RecyclerView recyclerView2 = itemTouchDragCallback.r;
        if (recyclerView2 == recyclerView) { return; }
        o listener = itemTouchDragCallback.z;
        if (recyclerView2 != null) {
            recyclerView2.X(itemTouchDragCallback);
            RecyclerView recyclerView3 = itemTouchDragCallback.r;
            recyclerView3.A.remove(listener);
            if (recyclerView3.B == listener) { recyclerView3.B = null; }
            ArrayList arrayList = itemTouchDragCallback.r.M;
            if (arrayList != null) { arrayList.remove(itemTouchDragCallback); }
            ArrayList arrayList2 = itemTouchDragCallback.p;
            for (int size = arrayList2.size() - 1; size >= 0; size--) {
                p_2 animation = (p_2) arrayList2.get(0);
                animation.g.cancel();
                itemTouchDragCallback.m.getClass();
                q_2.a(animation.e);
            }
            arrayList2.clear();
            itemTouchDragCallback.w = null;
            VelocityTracker velocityTracker = itemTouchDragCallback.t;
            if (velocityTracker != null) {
                velocityTracker.recycle();
                itemTouchDragCallback.t = null;
            }
            r_2 gestureListener = itemTouchDragCallback.y;
            if (gestureListener != null) {
                gestureListener.a = false;
                itemTouchDragCallback.y = null;
            }
            if (itemTouchDragCallback.x != null) { itemTouchDragCallback.x = null; }
        }
        itemTouchDragCallback.r = recyclerView;
        if (recyclerView != null) {
            Resources resources = recyclerView.getResources();
            itemTouchDragCallback.f = resources.getDimension(2131099829);
            itemTouchDragCallback.g = resources.getDimension(2131099828);
            itemTouchDragCallback.q = ViewConfiguration.get(itemTouchDragCallback.r.getContext()).getScaledTouchSlop();
            itemTouchDragCallback.r.g(itemTouchDragCallback);
            itemTouchDragCallback.r.A.add(listener);
            RecyclerView recyclerView4 = itemTouchDragCallback.r;
            if (recyclerView4.M == null) { recyclerView4.M = new ArrayList();
            }
            recyclerView4.M.add(itemTouchDragCallback);
            itemTouchDragCallback.y = new r_2(itemTouchDragCallback);
            Context context = itemTouchDragCallback.r.getContext();
            r_2 gestureListener = itemTouchDragCallback.y;
            c_2 detectorCompat = new c_2();
            detectorCompat.l = new GestureDetector(context, gestureListener, null);
            itemTouchDragCallback.x = detectorCompat;
        }
    }

    public final void startTranslate() {
        viewModel.imagesData.f(imageList);
        Intent intent = new Intent(this, TranslateActivity.class);
        intent.putExtra("isVertical", verticalCheckBox.isChecked());
        intent.putExtra("langFrom", sourceFlag.getFlagId());
        intent.putExtra("langTo", targetFlag.getFlagId());
        intent.putExtra("engine", engine);
        startActivity(intent);
        progressIndicator.setVisibility(View.GONE);
        finish();
    }
}
