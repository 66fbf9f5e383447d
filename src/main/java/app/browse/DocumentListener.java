package app.browse;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ActionHandler;
import app.ui.adapter.BrowseAdapter;
import app.ui.settings.BrowseSitesFragment;

import com.google.firebase.firestore.FirebaseFirestore;
import com.dorterio.mangatranslator.model.BrowseModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is a Firestore snapshot callback shared by two screens. Action 0 expects a ProfileFragment
 * and any other action a BrowseSitesFragment; a mismatched pairing throws ClassCastException. The
 * error argument is not read.
 */
public final class DocumentListener implements E3.g {
    public final int action;
    public final Fragment fragment;

    public DocumentListener(Fragment f, int i) {
        this.action = i;
        this.fragment = f;
    }

    @Override
    public final void a(Object arg, E3.r_2 err) {
        Fragment f = this.fragment;
        switch (this.action) {
            case 0:
               E3.f_2 documentSnapshot = (E3.f_2) arg;
              if (documentSnapshot == null) {
                  Log.d("ProfileFragment", "onEvent: document null");
              } else {
                   // The "main" field is converted to a String. An absent field yields null.
                   Object objAppName = documentSnapshot.a(E3.i_2.a("main"));
                  String stringAppName;
                  if (objAppName == null) {
                      stringAppName = null;
                  } else {
                      J3.h documentKey = documentSnapshot.b;
                      FirebaseFirestore firestore = documentSnapshot.a;
                      E3.e_2 mapperContext = new E3.e_2(documentKey, firestore);
                      ConcurrentHashMap mapperCache = P3.n_2.a;
                      P3.m_2 timestampBehavior = P3.m_2.d;
                      stringAppName = (String) P3.n_2.c(objAppName, String.class, new ActionHandler(timestampBehavior, 2, mapperContext));
                  }

                  // A missing or blank value hides the overlay banner. Otherwise the text fills
                  // sourceLangText, and the banner's visibility is left unchanged.
                  if (stringAppName == null || stringAppName.trim().isEmpty()) {
                      ((ProfileFragment) f).overlayBanner.setVisibility(View.GONE);
                  } else {
                      ((ProfileFragment) f).sourceLangText.setText(stringAppName);
                  }
              }
                break;
            default:
                E3.f_2 documentSnapshot2 = (E3.f_2) arg;
                BrowseSitesFragment bsDialog = (BrowseSitesFragment) f;
                // If the snapshot or its c is null, the built-in source list is used instead.
                if (documentSnapshot2 == null || documentSnapshot2.c == null) {

                    BrowseSitesFragment.populateSources(bsDialog);
                } else {
                    String json = documentSnapshot2.b();
                    BrowseModel[] model = (BrowseModel[]) bsDialog.gson.b(BrowseModel[].class, json);
                    Log.d("BrowseBsDialog", "onViewCreated: browseModel size " +model.length);
                    List<BrowseModel> browse = Arrays.asList(model);

                    // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList
                    // that can grow or shrink later.
                    ArrayList<BrowseModel> browseModelArrayList = new ArrayList(browse);
                    // An empty array from the server falls back to the same built-in list as a
                    // missing document.
                    if (browseModelArrayList.isEmpty()) {
                        BrowseSitesFragment.populateSources(bsDialog);
                        bsDialog.progressIndicator.setVisibility(View.GONE);
                    } else {
                    bsDialog.loadSavedUrls(browseModelArrayList);
                    bsDialog.user.isPremium();
                    FragmentActivity activity = bsDialog.requireActivity();
                    DispatchHolder menuClickListener = new DispatchHolder(11, this);
                    BrowseAdapter browseAdapter = new BrowseAdapter(false, browseModelArrayList, activity, menuClickListener);
                    RecyclerView recyclerView = bsDialog.recyclerView;
                    bsDialog.requireActivity();
                    recyclerView.setLayoutManager(new LinearLayoutManager(1));
                    bsDialog.recyclerView.setAdapter(browseAdapter);
                    bsDialog.progressIndicator.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }
}
