/*
 * One click handler shared by many screens. The kind chosen at construction selects a branch, and
 * owner is cast to the type that branch expects, so a kind paired with the wrong owner throws
 * ClassCastException. Branches dismiss dialogs, open the premium screen or an external link,
 * validate and submit report text to Firestore, and launch an image picker. Others append a URL to
 * a JSON list in shared preferences and rebuild the home list, step through help pages, or
 * validate an interval before posting a new ConfigModel. Kinds without a case do nothing.
 */
package app.dialog;

import app.ui.adapter.BrowseAdapter;
import app.ui.adapter.LangAdapter;
import app.ui.adapter.LangViewHolder;

import app.browse.CallbackAdapter;
import app.browse.HistoryFragment;
import app.browse.HomeClickListener;
import app.browse.HomeFragment;
import app.browse.HomeFragment2;

import config.SettingsBinding;

import app.core.ActionHandler;

import info.InfoDialog;

import popup.AddUrlDialog;
import popup.OverlayHelpDialog;

import app.ui.settings.OptionDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorterio.mangatranslator.model.ConfigModel;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.dorterio.mangatranslator.ui.premium.PremiumActivity;
import com.dorterio.mangatranslator.ui.result.ResultActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;



public final class MultiClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public MultiClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                Dialog dialog = ((MessageDialog) this.owner).getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case 1:
                ((SupportDialog) this.owner).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://discord.gg/exampleinvite")));
                break;
            case 2:
                ReportDialog reportDialog = (ReportDialog) this.owner;
                String message = reportDialog.messageInput.getText().toString();
                // Blank text such as "   " is rejected first, then anything shorter than 4
                // characters, so "abc" fails and "abcd" passes. The length check counts the
                // untrimmed text, so " ab " passes.
                if (message.trim().isEmpty()) {
                    Toast.makeText(reportDialog.requireActivity(), "Message cannot empty.", Toast.LENGTH_SHORT).show();
                    break;
                } else if (message.length() < 4) {
                    Toast.makeText(reportDialog.requireActivity(), "Min 4 letters", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    // The send button is disabled and the progress indicator shown before the
                    // asynchronous write starts. The completion goes to a TaskCallback of kind 0
                    // built with this listener.
                    reportDialog.sendButton.setEnabled(false);
                    reportDialog.progressIndicator.setVisibility(View.VISIBLE);
                    DocumentReference reportDocument = reportDialog.firestore.collection("app").document("user_reports");
                    Object[] values = new Object[1];
                    values[0] = message;
                    // arrayUnion appends the message to the msg2 array only if an equal string is
                    // not already there, and update fails when the document does not exist.
                    reportDocument.update("msg2", FieldValue.arrayUnion(values)).addOnCompleteListener(new TaskCallback(0, this));
                    break;
                }
            case 3:
                UploadImageDialog uploadImageDialog = (UploadImageDialog) this.owner;
                // The picker opens only while no upload progress is showing.
                if (uploadImageDialog.progressBar.getVisibility() != View.VISIBLE) {
                    uploadImageDialog.imagePicker.launch("image/*");
                    break;
                }
                break;
            case 4:
                // Opens PremiumActivity from the history fragment's activity.
                Fragment historyFragment = (HistoryFragment) this.owner;
                historyFragment.startActivity(new Intent(historyFragment.requireActivity(), PremiumActivity.class));
                break;
            case 5:
                new OverlayHelpDialog().show(((HomeFragment2) this.owner).getParentFragmentManager(), "dialog_overlay_help1");
                break;
            case 6:
                // The owner is a LangAdapter whose listener target is an OptionDialog; the premium
                // screen is started from that dialog's activity.
                Fragment optionDialog = (OptionDialog) ((LangAdapter) this.owner).listener.target;
                FragmentActivity hostActivity = optionDialog.requireActivity();
                hostActivity.startActivity(new Intent(hostActivity, PremiumActivity.class));
                break;
            case 7:
                LangViewHolder langViewHolder = (LangViewHolder) this.owner;
                Context context = langViewHolder.context;
                // Starts the premium screen from the context stored in the view holder.
                context.startActivity(new Intent(context, PremiumActivity.class));
                break;
            case 8:
                AddUrlDialog addUrlDialog = (AddUrlDialog) this.owner;
                // A null editable text skips the branch without any feedback.
                if (addUrlDialog.urlInput.getText() != null) {
                    String url = addUrlDialog.urlInput.getText().toString();
                    if (url.isEmpty()) {
                        Toast.makeText(addUrlDialog.requireActivity(), "URL cannot empty", Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        // The saved list is a JSON string array under url_list, defaulting to
                        // "[]". It is parsed, copied into an ArrayList because Arrays.asList is
                        // fixed-size, extended with the new URL and written back, so ["a"] plus
                        // "b" becomes ["a","b"]. Duplicates are not checked, so adding the same
                        // URL twice stores it twice.
                        List savedUrls = Arrays.asList(addUrlDialog.jsonMapper.fromJson(addUrlDialog.app.preferences.getString("url_list", "[]"), String[].class));
                        ArrayList urlList = new ArrayList(savedUrls);
                        urlList.add(url);
                        addUrlDialog.app.preferences.edit().putString("url_list", addUrlDialog.jsonMapper.toJson(urlList)).apply();
                        Toast.makeText(addUrlDialog.requireActivity(), "Url added", Toast.LENGTH_SHORT).show();
                        // With a home callback, the home list is rebuilt from a copy of the
                        // fragment's loaded list and a new adapter is installed.
                        // HomeFragment.sortList runs on that copy after the adapter is built from
                        // it and before the adapter is attached.
                        CallbackAdapter callbackAdapter = addUrlDialog.callback;
                        if (callbackAdapter != null) {
                            HomeClickListener homeClickListener = (HomeClickListener) callbackAdapter.target;
                            ArrayList loadedList = homeClickListener.fragment.loadedList;
                            ArrayList loadedCopy = new ArrayList(loadedList);
                            HomeFragment home = homeClickListener.fragment;
                            home.loadUrlList(loadedCopy);
                            FragmentActivity homeActivity = home.requireActivity();
                            ActionHandler actionHandler = new ActionHandler(15, callbackAdapter, loadedCopy, false);
                            BrowseAdapter browseAdapter = new BrowseAdapter(true, loadedCopy, homeActivity, actionHandler);
                            HomeFragment.sortList(loadedCopy);
                            RecyclerView browseList = home.browseList;
                            browseList.setLayoutManager(new LinearLayoutManager(home.requireActivity()));
                            home.browseList.setAdapter(browseAdapter);
                        }
                        // The dialog closes only after a successful add; an empty URL leaves it
                        // open after the toast.
                        Dialog urlDialog = addUrlDialog.getDialog();
                        if (urlDialog != null) {
                            urlDialog.dismiss();
                        }
                    }
                    break;
                }
                break;
            case 9:
                OverlayHelpDialog helpDialog = (OverlayHelpDialog) this.owner;
                int page = helpDialog.pageIndex;
                // With 3 pages, a click at index 2 sets the label to Finish and calls
                // showNextPage. A click when pageIndex equals the page count, index 3 here,
                // dismisses the dialog instead.
                if (page == helpDialog.pages.length - 1) {
                    helpDialog.nextButton.setText("Finish");
                }
                int pageCheck = helpDialog.pageIndex;
                if (pageCheck == helpDialog.pages.length) {
                    Dialog helpWindow = helpDialog.getDialog();
                    if (helpWindow != null) {
                        helpWindow.dismiss();
                        break;
                    }
                } else {
                    helpDialog.showNextPage();
                    break;
                }
                break;
            case 11:
                Dialog infoWindow = ((InfoDialog) this.owner).getDialog();
                if (infoWindow != null) {
                    infoWindow.dismiss();
                }
                break;
            case 13:
                ((ResultActivity) this.owner).contentLayout.setVisibility(View.GONE);
                break;
            case 17:
                SettingsBinding settingsBinding = (SettingsBinding) this.owner;
                String intervalText = settingsBinding.intervalInput.getText().toString();
                // The interval must be an integer from 50 to 5000 inclusive. "" gets the empty
                // toast; "abc" or a value too large for an int fails parsing and gets the invalid
                // toast. "40" and "6000" get the range toast, and "50" or "5000" are accepted.
                if (intervalText.isEmpty()) {
                    Toast.makeText(settingsBinding.requireContext(), "Interval cannot empty", Toast.LENGTH_LONG).show();
                } else {
                    int interval;
                    try {
                        interval = Integer.parseInt(intervalText);
                    } catch (Exception e) {
                        Toast.makeText(settingsBinding.requireContext(), "Input not valid", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (interval >= 50 && interval <= 5000) {
                        MutableLiveData configData = settingsBinding.viewModel.configData;
                        boolean manual = settingsBinding.manualSwitch.isChecked();
                        boolean startTop = settingsBinding.startTopSwitch.isChecked();
                        boolean jumpPage = settingsBinding.jumpPageSwitch.isChecked();
                        // postValue hands the new config to the main thread later, so observers do
                        // not see it at once; the settings dialog is dismissed right after
                        // posting.
                        configData.postValue(new ConfigModel(manual, startTop, jumpPage, interval));
                        Dialog settingsWindow = settingsBinding.getDialog();
                        if (settingsWindow != null) {
                            settingsWindow.dismiss();
                        }
                    } else {
                        Toast.makeText(settingsBinding.requireContext(), "Interval range 50 - 5000", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }
}
