/*
 * Serves HomeFragment2 in three callback roles, with the mode field choosing between two kinds of
 * activity result. In mode 0 it turns picked image URIs into SelectedModel entries, fills in name
 * and date from the content resolver and opens ProcessActivity. In other modes it treats the
 * result as screen-capture consent and starts ScreenService with it. As an observer it shows the
 * current site's title, URL and icon, and as a language listener it saves the chosen pair and then
 * opens the export format picker.
 */
package app.browse;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import app.ui.settings.ExportFormatFragment;
import app.ui.settings.LanguageSelectionListener;

import com.bumptech.glide.Glide;
import com.dorterio.mangatranslator.model.BrowseModel;
import com.dorterio.mangatranslator.model.FlagModel;
import com.dorterio.mangatranslator.model.SelectedModel;
import com.dorterio.mangatranslator.services.ScreenService;
import com.dorterio.mangatranslator.ui.process.ProcessActivity;

import java.util.ArrayList;
import java.util.List;

public final class ImportResultCallback implements ActivityResultCallback, Observer, LanguageSelectionListener {
    public final int mode;
    public final HomeFragment2 fragment;

    public ImportResultCallback(HomeFragment2 homeFragment2Note, int i) {
        this.mode = i;
        this.fragment = homeFragment2Note;
    }

    @Override
    public void onActivityResult(Object obj) {
        switch (this.mode) {
            case 0:
                List<Uri> list = (List) obj;
                // A null or empty list returns before any state changes.
                if (list != null && !list.isEmpty()) {
                    HomeFragment2 homeFragment2Note = this.fragment;
                    ArrayList arrayList = new ArrayList();
                    for (int i = 0; i < list.size(); i++) {
                        Uri uri = list.get(i);
                        // Numbering is one-based, so the third URI gets the id "file-3".
                        int number = i + 1;
                        SelectedModel model = new SelectedModel("file-" + number, uri);
                        // The query asks for all columns. If it throws or returns no row, the
                        // model keeps only its id and URI but is still added.
                        try (Cursor query = homeFragment2Note.requireActivity().getContentResolver().query(uri, null, null, null, null)) {
                            if (query != null && query.moveToFirst()) {
                                // A column missing from the result (-1) falls back to the current
                                // time for the date, or to "file-N" for the name.
                                int columnLastModified = query.getColumnIndex("last_modified");
                                model.setDate(columnLastModified != -1 ? query.getLong(columnLastModified) : System.currentTimeMillis());
                                int columnDisplayName = query.getColumnIndex("_display_name");
                                model.setFileName(columnDisplayName != -1 ? query.getString(columnDisplayName) : "file-" + number);
                                query.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        arrayList.add(model);
                    }
                    // setValue stores the list synchronously, so it is already in place when
                    // startActivity runs.
                    homeFragment2Note.viewModel.selectedModels.setValue(arrayList);
                    homeFragment2Note.startActivity(new Intent(homeFragment2Note.requireActivity(), ProcessActivity.class));
                    return;
                }
                return;
            default:
                ActivityResult resultData = (ActivityResult) obj;
                // Any result code other than RESULT_OK leaves the overlay off and the status text
                // unchanged.
                if (resultData.getResultCode() == Activity.RESULT_OK) {
                    HomeFragment2 homeFragment2Note2 = this.fragment;
                    Intent intent = new Intent(homeFragment2Note2.requireActivity(), ScreenService.class);
                    // The result code and data Intent are passed under the keys "101" and "102",
                    // which ScreenService must read back under the same names.
                    intent.putExtra("101", resultData.getResultCode());
                    intent.putExtra("102", resultData.getData());
                    // Because the service is started with startForegroundService, Android requires
                    // it to call startForeground shortly after it starts.
                    homeFragment2Note2.requireActivity().startForegroundService(intent);
                    // The flag is set right after the start request, not after any confirmation
                    // from the service.
                    homeFragment2Note2.isOverlayActive = true;
                    homeFragment2Note2.updateStatusText();
                    return;
                }
                return;
        }
    }

    @Override
    public void onChanged(Object obj) {
        BrowseModel browseModel = (BrowseModel) obj;
        // A null browse model leaves the labels as they are. The title goes to siteTitleText and the
        // web URL to siteUrlText.
        if (browseModel != null) {
            HomeFragment2 homeFragment2Note = this.fragment;
            homeFragment2Note.siteTitleText.setText(browseModel.getTitle());
            homeFragment2Note.siteUrlText.setText(browseModel.getWebUrl());
            String iconUrl = browseModel.getIconUrl();
            // The same drawable is the placeholder while loading and the error image when the icon
            // URL is null or fails to load.
            Glide.with(homeFragment2Note.requireContext()).as(Drawable.class).load(iconUrl).placeholder(2131165387).error(2131165387).into(homeFragment2Note.siteIcon);
        }
    }


    @Override
    public void onLanguagesSelected(FlagModel flagModel, FlagModel flagModel2) {
        HomeFragment2 homeFragment2Note = this.fragment;
        if (!HomeFragment2.hasLanguageError(homeFragment2Note, flagModel, flagModel2)) {
            homeFragment2Note.viewModel.sourceFlag.postValue(flagModel);
            homeFragment2Note.viewModel.targetFlag.postValue(flagModel2);
            homeFragment2Note.application.setSourceLanguage(flagModel);
            homeFragment2Note.application.setTargetLanguage(flagModel2);
            boolean isPremium = homeFragment2Note.user.isPremium();
            DispatchHolder dispatchHolder = new DispatchHolder(2, this);
            ExportFormatFragment exportFormat = new ExportFormatFragment();
            // The export format picker allows several choices only for premium users.
            exportFormat.multiSelect = isPremium;
            // DispatchHolder mode 2 wraps this callback and receives the picker's selection.
            exportFormat.selectionListener = dispatchHolder;
            exportFormat.show(homeFragment2Note.getParentFragmentManager(), "dlg_format");
        }
    }
}
