/*
 * Main screen reached from the splash or intro. onCreate marks the intro complete and posts the
 * browse source, the language flags and the busy state to the view model. It then needs a user
 * model in the view model; without one it reopens the splash and stops. With a user it loads keys
 * into the application and sets the engine. It also starts a Firestore transaction on the device's
 * users document, wires the bottom bar, adds the home fragment once and watches currentTab.
 * showFragment is the one helper that puts fragments into the container by tag.
 */
package com.dorterio.mangatranslator.ui.main;

import app.observer.ObserverCallback;

import app.viewmodel.TranslateViewModel;

import app.support.ActionBridge;
import app.browse.HomeFragment;

import app.userdoc.UserDocCallback;
import app.userdoc.UserDocListener;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dorterio.mangatranslator.R;
import com.dorterio.mangatranslator.Secrets;
import com.dorterio.mangatranslator.base.BaseApplication;
import com.dorterio.mangatranslator.model.BrowseModel;
import com.dorterio.mangatranslator.model.UserModel;
import com.dorterio.mangatranslator.ui.SplashActivity;
import com.dorterio.mangatranslator.util.Const;

import com.google.gson.Gson;

import np.NPFog;

public class MainActivity extends AppCompatActivity {

    public static final int INITIAL_TAB = 0;

    public BaseApplication baseApplication;
    public FrameLayout fragmentContainer;
    public BottomNavigationView bottomNav;

    public TranslateViewModel viewModel;
    public UserModel currentUser;
    public Gson gson;
    public FirebaseFirestore firestore;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(NPFog.d(2120029021));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        fragmentContainer = findViewById(NPFog.d(2119700801));
        bottomNav = findViewById(NPFog.d(2119700803));

        //goPremium intent extra
        boolean navToStore = getIntent().getBooleanExtra("goPremium", false);
        //get base application instance
        baseApplication = (BaseApplication) getApplication();
        //init view model
        viewModel = new ViewModelProvider(this, baseApplication.viewModelFactory).get(TranslateViewModel.class);

        //update introComplete
        baseApplication.preferences.edit().putBoolean("introComplete", true).apply();

        gson = new Gson();
        firestore = FirebaseFirestore.getInstance();

        // An empty string means no browse choice is saved, so the built-in default entry is used.
        String savedBrowser = baseApplication.preferences.getString("browser_model", "");
        BrowseModel browser;
        if (savedBrowser.isEmpty()){
            //set default item for browse
            browser = new BrowseModel(
                    "네이버 웹툰 - NAVER",
                    "https://upload.wikimedia.org/wikipedia/commons/0/09/Naver_Line_Webtoon_logo.png",
                    "https://comic.naver.com/"
            );
        }else{
            // The saved value must be JSON that Gson can map onto BrowseModel.
            browser = gson.fromJson(savedBrowser, BrowseModel.class);
        }
        // postValue hands the value over on the main thread later, so observers get it after
        // onCreate returns, not at once.
        viewModel.browseModel.postValue(browser);

        //get last source language from source language model
        viewModel.sourceFlag.postValue(baseApplication.getLangSrc());
        //get last target language from target language model
        viewModel.targetFlag.postValue(baseApplication.getLangTar());

        //set is not busy
        viewModel.busy.postValue(baseApplication.isBusy());

        //if user model is empty then back to splash
        if (viewModel.userData == null){
            // No user holder means splash setup has not run here. This screen closes, and returning
            // skips key loading, the Firestore work and fragment setup.
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }
        // Covers a holder that exists but has no value yet; as above, the screen closes and the
        // splash runs again.
        if (viewModel.userData.getValue() == null){
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }
        //get current user model
        currentUser = viewModel.userData.getValue();

        //get secret value
        Secrets secrets = new Secrets();
        // Each key is looked up with the package name; apiKey and geminiKey are kept on the
        // application object for use elsewhere.
        baseApplication.apiKey = secrets.getxikuntulkocarkacir1(baseApplication.getPackageName());
        String deeplServiceKey = secrets.getdeeplul1(baseApplication.getPackageName());
        String sikuntulfrfr = secrets.getsikuntulfrfr(baseApplication.getPackageName());
        baseApplication.geminiKey = secrets.getgeminibarulurhadehh(baseApplication.getPackageName());

        // An unset preference gives engine 2; it is put in a static field, so it is the engine for
        // the whole process.
        Const.ENGINE_CURRENT = baseApplication.preferences.getInt("engine", 2);

        //user doc listener
        String deviceId = baseApplication.deviceId;
        Log.d("MainActivity", "onCreate: deviceId: " + deviceId);
        // The document id is the device id; Firestore's document() throws if that path is null.
        DocumentReference ref = firestore.collection("users").document(deviceId);
        //start loading
        viewModel.loading.postValue(true);
        //run user doc listener on the firestore client
        UserDocListener l = new UserDocListener(this, ref, navToStore);
        // The listener is the transaction body; its outcome, success or failure, goes to
        // UserDocCallback with code 0.
        firestore.runTransaction(l).addOnCompleteListener(new UserDocCallback(0, this));

        //init navigation bar navigation function
        bottomNav.setOnItemSelectedListener(new ActionBridge(this));

        //init fragment navigation on select change
        //if home not already recreated
        Fragment fragmentCurrent = getSupportFragmentManager().findFragmentByTag("main_browse1");
        // After a recreation such as a rotation, the fragment manager has already restored
        // "main_browse1", so a second copy is not added.
        if (fragmentCurrent == null || !fragmentCurrent.isAdded()){
            showFragment(this, new HomeFragment(), "main_browse1");
        }

        //observe current tab position then navigate fragment
        viewModel.currentTab.observe(this, new ObserverCallback(28, this));
    }

    /**
     * If a fragment with this tag is already attached, the call only logs and the new instance is
     * thrown away. Otherwise, replace removes whatever is in the container and adds the new
     * fragment under the tag.
     */
    public static void showFragment(MainActivity mainActivity, Fragment fragment, String tag) {
            Fragment fragmentCurrent = mainActivity.getSupportFragmentManager().findFragmentByTag(tag);
            if (fragmentCurrent != null && fragmentCurrent.isAdded()) {
                Log.d("MainActivity", "onNavigationItemSelected: check fragment history isAdded");
            }else{
                FragmentManager supportFragmentManager = mainActivity.getSupportFragmentManager();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, fragment, tag);
                // No back stack entry is added, so back does not step through earlier tabs;
                // commit() runs later and throws if called after the activity state is saved.
                transaction.commit();
            }
    }

}
