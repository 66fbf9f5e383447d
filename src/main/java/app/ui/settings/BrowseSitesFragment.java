/*
 * Bottom sheet listing sites to browse. onViewCreated gets the activity's shared view model and
 * user, shows a progress indicator, and starts a Firestore snapshot listener on the
 * storage/weblist document through DocumentListener. showSites builds the list from two built-in
 * sites followed by the URLs saved in preferences, then hands it to BrowseAdapter. The listener
 * registration is kept so that onDestroyView can remove it.
 */
package app.ui.settings;

import app.browse.CallbackAdapter;
import app.browse.DocumentListener;
import app.ui.adapter.BrowseAdapter;
import com.google.gson.Gson;
import app.viewmodel.TranslateViewModel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.dorterio.mangatranslator.base.BaseApplication;
import com.dorterio.mangatranslator.model.BrowseModel;
import com.dorterio.mangatranslator.model.UserModel;

import java.util.ArrayList;
import java.util.Arrays;

import np.NPFog;

public class BrowseSitesFragment extends BottomSheetDialogFragment {
   public RecyclerView recyclerView;
   public CircularProgressIndicator progressIndicator;
   /**
    * Null until onViewCreated adds the listener.
    */
   public ListenerRegistration weblistRegistration = null;
   public Gson gson;
   public FirebaseFirestore firestore;
   public TranslateViewModel viewModel;
   public BaseApplication app;
   /**
    * Stands in until the view model has user data. It is replaced in onViewCreated only when
    * getValue is non-null.
    */
   public UserModel user = new UserModel(30L, false);

   // Fills the list with the built-in sites followed by the user's saved URLs.
   public static void showSites(BrowseSitesFragment fragment) {
      // The built-in entries carry a fixed source language. BrowseLanguageBottomSheet hides its
      // source picker for any site whose language source is non-empty.
      ArrayList<BrowseModel> sites = new ArrayList<>();
      BrowseModel naver = new BrowseModel("\ub124\uc774\ubc84 \uc6f9\ud230 - NAVER", "https://upload.wikimedia.org/wikipedia/commons/0/09/Naver_Line_Webtoon_logo.png", "https://comic.naver.com/");
      naver.setLanguageSource("ko");
      BrowseModel mangaPlus = new BrowseModel("Mangaplus", "https://play-lh.googleusercontent.com/dJAXyPsNXcrdKRmeU49_UoErCheQ8dpG3tPEqsYYIdRaXHjDoMpn94AewG4V1qCLqK0", "https://mangaplus.shueisha.co.jp/updates");
      mangaPlus.setLanguageSource("ja");
      sites.add(naver);
      sites.add(mangaPlus);
      // Saved URLs go after the built-in entries and have no language source, so the language
      // sheet lets the user pick one.
      fragment.loadSavedUrls(sites);
      fragment.user.isPremium();
      FragmentActivity activity = fragment.requireActivity();
      CallbackAdapter callback = new CallbackAdapter(11, fragment);
      BrowseAdapter adapter = new BrowseAdapter(false, sites, activity, callback);
      RecyclerView view = fragment.recyclerView;
      // A new layout manager and adapter replace any earlier ones, so each call rebuilds the whole
      // list.
      view.setLayoutManager(new LinearLayoutManager(fragment.requireActivity()));
      fragment.recyclerView.setAdapter(adapter);
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
      return inflater.inflate(NPFog.d(2120028930), group, false);
   }

   @Override
   public final void onViewCreated(View view, Bundle bundle) {
      super.onViewCreated(view, bundle);
      this.app = (BaseApplication)this.requireActivity().getApplication();
      this.viewModel = new ViewModelProvider(this.requireActivity(), this.app.viewModelFactory).get(TranslateViewModel.class);
      this.firestore = FirebaseFirestore.getInstance();
      if (this.viewModel.userData.getValue() != null) {
         this.user = this.viewModel.userData.getValue();
      }

      this.gson = new Gson();
      TextView title = (TextView)view.findViewById(NPFog.d(2119701486));
      this.recyclerView = (RecyclerView)view.findViewById(NPFog.d(2119701487));
      this.progressIndicator = (CircularProgressIndicator)view.findViewById(NPFog.d(2119701480));
      // The indicator shows while the Firestore query is pending.
      this.progressIndicator.setVisibility(View.VISIBLE);
      // Firestore calls the listener with the current document and then again on every change
      // while the registration is active.
      this.weblistRegistration = this.firestore.collection("storage").document("weblist").addSnapshotListener(new DocumentListener(this, 1));
   }

   @Override
   public final void onDestroyView() {
      super.onDestroyView();
      // Removing the listener means events already on their way are dropped instead of reaching
      // the destroyed view.
      ListenerRegistration handle = this.weblistRegistration;
      if (handle != null) {
         handle.remove();
      }

   }

   /**
    * Reads "url_list" as a JSON array of strings, defaulting to "[]" so a missing value adds
    * nothing. It adds one entry per URL, with the URL as both title and link and an empty image,
    * and keeps duplicates. It needs app and gson from onViewCreated.
    */
   public final void loadSavedUrls(ArrayList<BrowseModel> sites) {
      String json = this.app.preferences.getString("url_list", "[]");
      String[] urls = this.gson.fromJson(json, String[].class);

      for (String url : new ArrayList<String>(Arrays.asList(urls))) {
         sites.add(new BrowseModel(url, "", url));
      }
   }
}
