/*
 * Carries the overlay and file-import flows of HomeFragment2 through three callback roles. As a
 * language listener it saves a valid source and target pair to the view model and the application,
 * then requests screen-capture consent. As an activity result callback it takes a picked file URI,
 * tells PDF apart from CBZ/ZIP, and runs an ArchiveImportTask on a background thread behind a
 * progress dialog. As an observer it copies each non-null user into the fragment, which the button
 * handlers check before acting.
 */
package app.browse;

import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import app.dialog.ExtractionProgressDialog;
import app.ui.settings.LanguageSelectionListener;

import com.dorterio.mangatranslator.model.FlagModel;
import com.dorterio.mangatranslator.model.UserModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FileImportCallback implements LanguageSelectionListener, ActivityResultCallback, Observer {
    public final HomeFragment2 fragment;

    public FileImportCallback(HomeFragment2 homeFragment2Note) {
        this.fragment = homeFragment2Note;
    }


    @Override
    public void onLanguagesSelected(FlagModel flagModel, FlagModel flagModel2) {
        HomeFragment2 homeFragment2Note = this.fragment;
        // When hasLanguageError returns true for the pair, nothing is saved or launched.
        if (!HomeFragment2.hasLanguageError(homeFragment2Note, flagModel, flagModel2)) {
            // postValue updates the view model flags later on the main thread, while the
            // application copies below are set at once.
            homeFragment2Note.viewModel.sourceFlag.postValue(flagModel);
            homeFragment2Note.viewModel.targetFlag.postValue(flagModel2);
            homeFragment2Note.application.setSourceLanguage(flagModel);
            homeFragment2Note.application.setTargetLanguage(flagModel2);
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) homeFragment2Note.requireActivity().getSystemService(MediaProjectionManager.class);
            // If the system service is missing, the flow stops here with no message, after the
            // languages have already been saved.
            if (mediaProjectionManager != null) {
                homeFragment2Note.screenCaptureLauncher.launch(mediaProjectionManager.createScreenCaptureIntent());
            }
        }
    }

    @Override
    public void onActivityResult(Object obj) {
        Uri uri = (Uri) obj;
        // A null result returns without any message.
        if (uri != null) {
            HomeFragment2 homeFragment2Note = this.fragment;
            String type = homeFragment2Note.requireActivity().getContentResolver().getType(uri);
            // PDF is tested first. A ZIP is then accepted by a ".cbz" URI ending or by a zip or
            // x-cbz MIME type. Each import gets its own single-thread executor, shut down once its
            // task is handed over.
            if (type != null && type.equals("application/pdf")) {
                ExtractionProgressDialog dlg = new ExtractionProgressDialog();
                dlg.title = "Extracting PDF...";
                dlg.show(homeFragment2Note.getParentFragmentManager(), "extract_pdf");
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new ArchiveImportTask(homeFragment2Note, uri, dlg, 1));
                executor.shutdown();
            } else if (uri.toString().endsWith(".cbz") || (type != null && (type.equals("application/zip") || type.equals("application/x-cbz")))) {
                ExtractionProgressDialog dlg2 = new ExtractionProgressDialog();
                dlg2.title = "Extracting CBZ/ZIP...";
                dlg2.show(homeFragment2Note.getParentFragmentManager(), "extract_cbz");
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new ArchiveImportTask(homeFragment2Note, uri, dlg2, 0));
                executor.shutdown();
            } else {
                Toast.makeText(homeFragment2Note.application, "File format invalid", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onChanged(Object obj) {
        UserModel userModel = (UserModel) obj;
        // Null values are ignored, so the last loaded user stays in place.
        if (userModel != null) {
            this.fragment.user = userModel;
        }
    }
}
