/*
 * Runs on the UI thread when an archive import succeeds. It dismisses the progress dialog,
 * publishes the extracted pages as the view model's selected models and opens ProcessActivity.
 * Both mode branches run the same steps, and the mode only mirrors the CBZ or PDF task that queued
 * this runnable.
 */
package app.browse;

import android.content.Intent;

import app.dialog.ExtractionProgressDialog;

import com.dorterio.mangatranslator.ui.process.ProcessActivity;

import java.util.ArrayList;

public final class OpenProcessRunnable implements Runnable {
    public final int mode;
    public final HomeFragment2 fragment;
    public final ExtractionProgressDialog dialog;
    /**
     * SelectedModel pages built by ArchiveImportTask, handed to the view model as they are.
     */
    public final ArrayList models;

    public OpenProcessRunnable(HomeFragment2 homeFragment2Note, ExtractionProgressDialog extractionProgressDialog, ArrayList arrayList, int i) {
        this.mode = i;
        this.fragment = homeFragment2Note;
        this.dialog = extractionProgressDialog;
        this.models = arrayList;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                HomeFragment2 homeFragment2Note = this.fragment;
                homeFragment2Note.getClass();
                this.dialog.dismiss();
                // setValue works here only because this runs on the main thread. LiveData throws
                // if setValue is called from the worker thread.
                homeFragment2Note.viewModel.selectedModels.setValue(this.models);
                homeFragment2Note.startActivity(new Intent(homeFragment2Note.requireActivity(), ProcessActivity.class));
                break;
            default:
                HomeFragment2 homeFragment2Note2 = this.fragment;
                homeFragment2Note2.getClass();
                this.dialog.dismiss();
                homeFragment2Note2.viewModel.selectedModels.setValue(this.models);
                homeFragment2Note2.startActivity(new Intent(homeFragment2Note2.requireActivity(), ProcessActivity.class));
                break;
        }
    }
}
