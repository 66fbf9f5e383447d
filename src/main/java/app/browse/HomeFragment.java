/*
 * Home screen listing websites to browse. The list comes from a Firestore snapshot listener on
 * storage/weblist. WebListCallback either posts the remote list on for further loading or falls
 * back to setupDefaultSites, which joins two built-in sites with URLs saved in preferences and
 * marks the pinned ones. allModels is the unfiltered list that filterList searches, and pins
 * persist as a JSON string array through updatePinned. overlayMode, detected from a running
 * ScreenService, blocks the language sheet.
 */
package app.browse;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dorterio.mangatranslator.base.BaseApplication;
import com.dorterio.mangatranslator.model.BrowseModel;
import com.dorterio.mangatranslator.model.UserModel;
import com.dorterio.mangatranslator.services.ScreenService;

import java.util.ArrayList;
import java.util.Arrays;

import com.google.gson.Gson;
import app.core.ActionHandler;
import app.pager.PageChangeHandler;
import app.sort.SortComparator;
import app.tasks.DispatchTask;
import app.ui.adapter.BrowseAdapter;
import app.ui.settings.BrowseLanguageBottomSheet;
import app.viewmodel.TranslateViewModel;

import np.NPFog;

public class HomeFragment extends Fragment {
    /**
     * Set to true when ScreenService is found running while the view is created.
     */
    public boolean overlayMode = false;
    public BaseApplication application;

    public Gson json;
    public EditText searchField;
    public ConstraintLayout premiumBanner;
    public ImageView premiumButton;
    public MaterialButton trialButton;
    public ImageView clearButton;
    public ViewPager2 bannerPager;
    public FirebaseFirestore firestore;

    public RecyclerView browseList;
    public CircularProgressIndicator progressIndicator;

    public TranslateViewModel viewModel;

    public UserModel user;
    /**
     * Lets background callbacks such as WebListCallback post work to the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The list last taken from the remote document, or only the built-in sites on fallback.
     */
    public ArrayList<BrowseModel> loadedList = new ArrayList<>();
    /**
     * Full list searched by filterList; setupDefaultSites sets it to the built-in sites plus saved
     * URLs.
     */
    public ArrayList<BrowseModel> allModels = new ArrayList<>();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(NPFog.d(2120028950), container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        application = (BaseApplication) requireActivity().getApplication();
        viewModel = new ViewModelProvider(requireActivity(),
                application.viewModelFactory).get(TranslateViewModel.class);

        // init
        firestore = FirebaseFirestore.getInstance();
        json = new Gson();
        Toolbar toolbar = view.findViewById(NPFog.d(2119701475));
        premiumButton = view.findViewById(NPFog.d(2119701465));
        clearButton = view.findViewById(NPFog.d(2119701462));
        browseList = view.findViewById(NPFog.d(2119701468));
        premiumBanner = view.findViewById(NPFog.d(2119701464));
        progressIndicator = view.findViewById(NPFog.d(2119701466));
        searchField = view.findViewById(NPFog.d(2119701463));
        trialButton = view.findViewById(NPFog.d(2119701456));

        bannerPager = view.findViewById(NPFog.d(2119701479));
        // Falls back to a local non-premium user when the view model has no value yet.
        // CallbackAdapter with code 0 receives later user updates for this view's lifecycle.
        user = viewModel.userData.getValue();
        if (user == null) {
            user = new UserModel(20L, false);
        }

        // observe user changes
        viewModel.userData.observe(getViewLifecycleOwner(), new CallbackAdapter(0, this));

        ActivityManager am = (ActivityManager) requireActivity().getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // Scans running services with no count limit, matching by ScreenService's class name.
            for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
                if (ScreenService.class.getName().equals(service.service.getClassName())) {
                    overlayMode = true;
                    break;
                }
            }
        }

        // One DispatchTask with code 16 is shared by the web-list callback and the banner
        // page-change handler.
        DispatchTask callback = new DispatchTask(16, this);
        var isLoading = viewModel.loading.getValue();
        if (isLoading != null) {
            if (!isLoading) {
                progressIndicator.setVisibility(View.VISIBLE);
            }
        }

        // The listener fires on every change to the document, so the list can be rebuilt more than
        // once while the fragment lives.
        firestore.collection("storage").document("weblist").addSnapshotListener(new WebListCallback(this, callback));

        var pager = this.bannerPager;
        // Page changes of the banner pager go to PageChangeHandler with code 2.
        pager.registerOnPageChangeCallback(new PageChangeHandler(this, 2, callback));
        pager.setPageTransformer(new ScalePageTransformer());

        // These action codes must match the cases in HomeClickListener: 0 is the icon, 1 the
        // banner, 2 the trial button, and 3 falls to the default clear branch.
        premiumButton.setOnClickListener(new HomeClickListener(this, 0));
        premiumBanner.setOnClickListener(new HomeClickListener(this, 1));
        trialButton.setOnClickListener(new HomeClickListener(this, 2));
        clearButton.setOnClickListener(new HomeClickListener(this, 3));

    }

    public static void setupDefaultSites(HomeFragment f) {
        ArrayList<BrowseModel> browseModels = new ArrayList<>();

        BrowseModel m = new BrowseModel("네이버 웹툰 - NAVER", "https://upload.wikimedia.org/wikipedia/commons/0/09/Naver_Line_Webtoon_logo.png", "https://comic.naver.com/");
        browseModels.add(m);
        m = new BrowseModel("Mangaplus", "https://play-lh.googleusercontent.com/dJAXyPsNXcrdKRmeU49_UoErCheQ8dpG3tPEqsYYIdRaXHjDoMpn94AewG4V1qCLqK0", "https://mangaplus.shueisha.co.jp/updates");
        browseModels.add(m);
        // loadedList holds only the two built-in sites, because it is copied before saved URLs are
        // appended.
        f.loadedList = new ArrayList<>(browseModels);

        f.loadUrlList(browseModels); // add url from preference
        // This copy is taken after saved URLs are added, so searches cover them too.
        f.allModels = new ArrayList<>(browseModels);

        // Mode 0 makes the watcher call filterList with this fragment on each change of the search
        // text.
        f.searchField.addTextChangedListener(new SearchTextWatcher(0, f));
        ActionHandler handler = new ActionHandler(14, f, browseModels, false);
        BrowseAdapter adapter = new BrowseAdapter(true, browseModels, f.requireActivity(), handler);
        // The list is sorted in place before it is attached, so the first render already follows
        // the comparator order.
        HomeFragment.sortList(browseModels);
        f.requireActivity();
        f.browseList.setLayoutManager(new LinearLayoutManager(f.requireActivity()));
        f.browseList.setAdapter(adapter);
    }

    public static void sortList(ArrayList<BrowseModel> list) {
        // Sorts in place; SortComparator with code 10 defines the order.
        list.sort(new SortComparator(10));
    }

    public final void loadUrlList(ArrayList<BrowseModel> list) {
        String url = application.preferences.getString("url_list", "[]");
        String[] array = json.fromJson(url, String[].class);
        ArrayList<String> savedPage = new ArrayList<>(Arrays.asList(array));

        // Each saved URL becomes an entry with the URL as both title and link and an empty icon
        // string.
        for (String s: savedPage) {
            BrowseModel model = new BrowseModel(s, "", s);
            list.add(model);
        }

        String url2 = application.preferences.getString("pinned_web_urls", "[]");
        String[] array2 = json.fromJson(url2, String[].class);
        var pinnedPage = Arrays.asList(array2);
        // Pins are matched by web URL against the whole list, so a pinned built-in site is marked
        // too. Entries missing from the pin list keep their current flag.
        for (BrowseModel model: list) {
            if (pinnedPage.contains(model.getWebUrl())) {
                model.setPinned(true);
            }
        }
    }

    public static void filterList(HomeFragment f, String query) {
        ArrayList<BrowseModel> filteredList = new ArrayList<>();

        // Always filters from allModels rather than the adapter's current items, so deleting
        // characters widens the results again.
        for (BrowseModel item : f.allModels) {
            // Case-insensitive substring match on title or URL. An empty query matches every
            // entry, and the query "ABC" matches a URL containing "abc".
            if (item.getTitle().toLowerCase().contains(query.toLowerCase()) || item.getWebUrl().toLowerCase().contains(query.toLowerCase())) {
                filteredList.add(item);
            }
        }

        sortList(filteredList);
        BrowseAdapter adapter = (BrowseAdapter) f.browseList.getAdapter();
        // The adapter's items are replaced with the new list and the whole list is redrawn.
        adapter.items = filteredList;
        adapter.notifyDataSetChanged();
    }

    public static void updatePinned(HomeFragment f, BrowseModel model) {
        String url = f.application.preferences.getString("pinned_web_urls", "[]");
        String[] array = f.json.fromJson(url, String[].class);
        ArrayList<String> pinnedPage = new ArrayList<>(Arrays.asList(array));

        // Adding is skipped when the URL is already stored, so this method adds no duplicates and
        // the single remove below clears the URL completely.
        if (model.isPinned()) {
            if (!pinnedPage.contains(model.getWebUrl())) {
                pinnedPage.add(model.getWebUrl());
            }
        } else {
            pinnedPage.remove(model.getWebUrl());
        }

        // apply writes the file asynchronously, but the in-memory preferences already hold the new
        // value for the next read.
        f.application.preferences.edit().putString("pinned_web_urls", f.json.toJson(pinnedPage)).apply();
    }

    public static void showLanguageDialog(HomeFragment f, BrowseModel model) {
        // While the overlay service runs, the sheet is refused with a short toast.
        if (f.overlayMode) {
            Toast.makeText(f.application, "Turn off overlay mode first", Toast.LENGTH_SHORT).show();
        } else {
            // The sheet gets the view model's current source and target flags, a premium flag that
            // is false when no user is set, and an ActionHandler with code 16 to report the
            // choice.
            BrowseLanguageBottomSheet sheet = new BrowseLanguageBottomSheet(model, f.viewModel.sourceFlag.getValue(), f.viewModel.targetFlag.getValue(), f.user != null && f.user.isPremium(), true, new ActionHandler(16, f, model, false));
            sheet.show(f.getParentFragmentManager(), "dlg_browse_lang");
        }
    }

}
