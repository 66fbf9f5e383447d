/*
 * Receives Firestore snapshot callbacks and sends each to one of two fragments, chosen by the
 * action code fixed at construction. Code 0 casts the held fragment to ProfileFragment and shows
 * an info message from the "main" field. Any other code casts it to BrowseSitesFragment, parses
 * its "json" field with Gson into BrowseModel entries and fills that fragment's list. The error
 * argument is not read, so only a null snapshot reaches the fallback paths. The code and the
 * fragment's type must match, or the cast throws ClassCastException.
 */
package app.browse;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.BrowseAdapter;
import app.ui.settings.BrowseSitesFragment;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.dorterio.mangatranslator.model.BrowseModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DocumentListener implements EventListener {
    public final int action;
    public final Fragment fragment;

    public DocumentListener(Fragment f, int i) {
        this.action = i;
        this.fragment = f;
    }

    @Override
    public final void onEvent(Object arg, FirebaseFirestoreException err) {
        Fragment f = this.fragment;
        switch (this.action) {
            case 0:
               DocumentSnapshot documentSnapshot = (DocumentSnapshot) arg;
              if (documentSnapshot == null) {
                  Log.d("ProfileFragment", "onEvent: document null");
              } else {
                   // get returns null for a missing field, so that case sets null without calling
                   // getString.
                   Object objAppName = documentSnapshot.get("main");
                  String stringAppName;
                  if (objAppName == null) {
                      stringAppName = null;
                  } else {
                      stringAppName = documentSnapshot.getString("main");
                  }

                  // A missing or blank value hides the info banner. Otherwise the text fills
                  // infoText, and the banner's visibility is left unchanged.
                  if (stringAppName == null || stringAppName.trim().isEmpty()) {
                      ((ProfileFragment) f).infoBanner.setVisibility(View.GONE);
                  } else {
                      ((ProfileFragment) f).infoText.setText(stringAppName);
                  }
              }
                break;
            default:
                DocumentSnapshot documentSnapshot2 = (DocumentSnapshot) arg;
                BrowseSitesFragment bsDialog = (BrowseSitesFragment) f;
                // If the snapshot is null or the document does not exist, the built-in source list
                // is used instead.
                if (documentSnapshot2 == null || !documentSnapshot2.exists()) {

                    BrowseSitesFragment.showSites(bsDialog);
                } else {
                    String json = documentSnapshot2.getString("json");
                    // Gson maps the JSON array to one BrowseModel per element. For example, a
                    // three-element array gives model.length 3 in the log line below.
                    BrowseModel[] model = bsDialog.gson.fromJson(json, BrowseModel[].class);
                    Log.d("BrowseBsDialog", "onViewCreated: browseModel size " +model.length);
                    List<BrowseModel> browse = Arrays.asList(model);

                    // Arrays.asList is a fixed-size view backed by the array, so the entries are
                    // copied into a separate resizable list.
                    ArrayList<BrowseModel> browseModelArrayList = new ArrayList(browse);
                    if (browseModelArrayList.isEmpty()) {
                        BrowseSitesFragment.showSites(bsDialog);
                        bsDialog.progressIndicator.setVisibility(View.GONE);
                    } else {
                    // The same list object goes to loadSavedUrls and then to the adapter.
                    bsDialog.loadSavedUrls(browseModelArrayList);
                    bsDialog.user.isPremium();
                    FragmentActivity activity = bsDialog.requireActivity();
                    // The adapter's menu click callback is a DispatchHolder with code 11 that
                    // holds this listener.
                    DispatchHolder menuClickListener = new DispatchHolder(11, this);
                    BrowseAdapter browseAdapter = new BrowseAdapter(false, browseModelArrayList, activity, menuClickListener);
                    RecyclerView recyclerView = bsDialog.recyclerView;
                    bsDialog.requireActivity();
                    // LinearLayoutManager defaults to a vertical list, and the RecyclerView lays
                    // out no rows without a layout manager.
                    recyclerView.setLayoutManager(new LinearLayoutManager(bsDialog.requireActivity()));
                    bsDialog.recyclerView.setAdapter(browseAdapter);
                    // The progress indicator is hidden once the list is shown, just as it is in
                    // the empty-list branch.
                    bsDialog.progressIndicator.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }
}
