/*
 * Receives the storage/weblist document from Firestore and feeds the home screen's site list. The
 * document's json field holds a JSON array of sites. A missing snapshot or an empty array falls
 * back to the built-in sites and hides the spinner, while a non-empty list is stored and handed to
 * a LoadTask on the main thread.
 */
package app.browse;

import android.util.Log;
import android.view.View;

import app.tasks.DispatchTask;
import app.tasks.LoadTask;

import com.dorterio.mangatranslator.model.BrowseModel;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;

import java.util.ArrayList;
import java.util.Arrays;

public final class WebListCallback implements EventListener {

    public final HomeFragment fragment;
    public final DispatchTask callback;

    public WebListCallback(HomeFragment fragment, DispatchTask callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public final void onEvent(Object value, FirebaseFirestoreException e) {
        // Firestore passes a null snapshot when the event carries an error, which leads to the
        // fallback branch below.
        DocumentSnapshot snapshot = (DocumentSnapshot) value;
        HomeFragment f = this.fragment;
        if (snapshot != null) {
            String doc = snapshot.getString("json");
            // Gson returns null for a missing json field, and the guard below turns that into an
            // empty array.
            BrowseModel[] entries = f.json.fromJson(doc, BrowseModel[].class);
            BrowseModel[] models = (entries != null) ? entries : new BrowseModel[0];
            Log.d("HomeFragment2", "onViewCreated: browseModel size " + models.length);

            ArrayList<BrowseModel> remoteList = new ArrayList<>(Arrays.asList(models));
            if (remoteList.isEmpty()) {
                HomeFragment.setupDefaultSites(f);
                f.progressIndicator.setVisibility(View.GONE);
                return;
            }

            // The remote list replaces loadedList before LoadTask code 18 continues with it on the
            // main handler; the spinner is not hidden here.
            f.loadedList = new ArrayList<>(remoteList);
            f.mainHandler.post(new LoadTask(18, this, remoteList, false));
        } else {
            HomeFragment.setupDefaultSites(f);
            f.progressIndicator.setVisibility(View.GONE);
        }
    }
}
