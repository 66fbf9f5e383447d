/*
 * Runs at launch. It tries to load OpenCV and only logs the result, then gets the view model and
 * bumps and saves an app-open counter. It then opens a billing connection with a default user (id
 * -1, flag false). navigateNext is the exit step: it ends that connection, posts the user model to
 * the view model and opens the main screen if the intro flag is stored, else the intro. Then it
 * closes this screen.
 */
package com.dorterio.mangatranslator.ui;

import holder.MultiHolder;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PendingPurchasesParams;

import app.errors.ErrorListener;
import app.viewmodel.TranslateViewModel;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.ViewModelProvider;

import com.dorterio.mangatranslator.base.BaseApplication;
import com.dorterio.mangatranslator.model.UserModel;
import com.dorterio.mangatranslator.ui.main.MainActivity;

import androidx.appcompat.app.AppCompatActivity;

import org.opencv.android.OpenCVLoader;

public class SplashActivity extends AppCompatActivity {

    public TranslateViewModel viewModel;
    public UserModel userModel;
    public BaseApplication baseApplication;

    /**
     * Static and takes the activity as an argument; it reads viewModel, userModel and
     * baseApplication, so onCreate must have run first.
     */
    public static void navigateNext(SplashActivity splashActivity, BillingClient billingClient) {
        billingClient.endConnection();

        //set user model value to current user
        splashActivity.viewModel.userData.postValue(splashActivity.userModel);

        // MainActivity.onCreate stores introComplete as true, so once the main screen has opened,
        // later launches skip the intro.
        if (splashActivity.baseApplication.preferences.getBoolean("introComplete", false)){
            //intro complete
            splashActivity.startActivity(new Intent(splashActivity, MainActivity.class));
        }else{
            //show intro
            splashActivity.startActivity(new Intent(splashActivity, IntroActivity.class));
        }
        // Finishing removes the splash from the back stack, so pressing back on the next screen
        // does not return here.
        splashActivity.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failed load is only logged; startup goes on the same way in both cases.
        if (!OpenCVLoader.initDebug()){
            Log.d("SplashActivity", "onCreate: OpenCV load failed");
        }else{
            Log.d("SplashActivity", "onCreate: OpenCV load success");
        }

        baseApplication = (BaseApplication) getApplication();
        viewModel = new ViewModelProvider(this, baseApplication.viewModelFactory).get(TranslateViewModel.class);

        //init default user data
        userModel = new UserModel(-1L, false);

        // The counter is raised on the application object and then saved under "open_count"; for
        // example 3 becomes 4 in memory and in preferences. apply() writes in the background.
        baseApplication.openCount++;
        baseApplication.preferences.edit().putInt("open_count", baseApplication.openCount).apply();
        Log.d("BaseApplication", "countOpen: open_count " + baseApplication.openCount);

        //init billing client
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build());
        builder.setListener(new ErrorListener(5));
        BillingClient billingClient = builder.build();
        // The same client object is passed in two argument places, together with the values 15 and
        // false.
        billingClient.startConnection(new MultiHolder(this, billingClient, billingClient, 15, false));
    }

}
