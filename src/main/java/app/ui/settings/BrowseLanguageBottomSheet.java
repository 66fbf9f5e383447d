/*
 * Bottom sheet for choosing the source and target languages and the vision model for a site.
 * onViewCreated fills the target spinner from constant lists, and the source spinner too unless
 * the site fixes its language. It also wires the two model buttons to VisionModelClickListener.
 * The advanced model is four files under the app's files directory: isModelDownloaded checks them,
 * and downloadModelFile fetches them from Firebase Storage one at a time.
 * ModelDownloadSuccessListener moves on to the next index, and ModelDownloadFailureListener ends
 * the run. This class never assigns progressDialog, progressBar or progressText, and each use
 * checks them for null.
 */
package app.ui.settings;

import app.alert.DownloadDialog;
import app.ui.adapter.LanguageSpinnerAdapter;
import app.dialog.TranslatorClickListener;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.dorterio.mangatranslator.base.BaseApplication;
import com.dorterio.mangatranslator.model.BrowseModel;
import com.dorterio.mangatranslator.model.FlagModel;
import com.dorterio.mangatranslator.util.Const;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import np.NPFog;

public class BrowseLanguageBottomSheet extends BottomSheetDialogFragment {
   /**
    * The four files of the advanced model, in download order. isModelDownloaded and
    * downloadModelFile use the count 4 directly, so that number has to match this array's length.
    */
   public static final String[] MODEL_FILES = new String[]{"PP_OCRv5_server_det.ncnn.bin", "PP_OCRv5_server_det.ncnn.param", "PP_OCRv5_server_rec.ncnn.bin", "PP_OCRv5_server_rec.ncnn.param"};
   public boolean showAll;
   public BrowseModel browseModel;
   public FlagModel sourceFlag;
   public FlagModel targetFlag;
   public LanguageSelectionListener languageListener;
   public BaseApplication app;
   public Spinner sourceSpinner;
   public Spinner targetSpinner;
   public TextView sourceLabel;
   public TextView targetLabel;
   public MaterialButton advancedModelButton;
   public MaterialButton defaultModelButton;
   public MaterialButton languageButton;
   /**
    * When true, the model row is hidden and the default model is forced into preferences.
    */
   public boolean compactMode;
   public FirebaseStorage storage;
   /**
    * Running total of bytes from finished model files. It is only ever increased, so a second
    * download run adds to the first.
    */
   public long downloadedBytes = 0L;
   public DownloadDialog progressDialog;
   public ProgressBar progressBar;
   public TextView progressText;
   public TextView statusText;

   /**
    * A public no-arg constructor lets the framework re-create the fragment. A sheet built this way
    * has none of the constructor's values and closes as soon as its view is made.
    */
   public BrowseLanguageBottomSheet() {
   }

   /**
    * The normal way to open the sheet. A null browseModel makes the sheet close itself in
    * onViewCreated.
    */
   public BrowseLanguageBottomSheet(BrowseModel browseModel, FlagModel sourceFlag, FlagModel targetFlag, boolean showAll, boolean compactMode, LanguageSelectionListener languageListener) {
      this.browseModel = browseModel;
      this.sourceFlag = sourceFlag;
      this.targetFlag = targetFlag;
      this.showAll = showAll;
      this.languageListener = languageListener;
      this.compactMode = compactMode;
   }

   // True when every model file exists and is non-empty.
   public final boolean isModelDownloaded() {
      // Creates the model directory if it is missing, as a side effect of checking.
      Context context = this.requireContext();
      File modelDir = new File(context.getFilesDir(), "paddle_models");
      if (!modelDir.exists()) {
         modelDir.mkdirs();
      }

      String[] files = MODEL_FILES;
      byte count = 4;
      boolean downloaded = false;

      for (int i = 0; i < count; ++i) {
         File modelFile = new File(modelDir, files[i]);
         // The first missing or empty file ends the check with false. A true result needs all four
         // files present with a length above zero.
         if (!modelFile.exists() || modelFile.length() == 0L) {
            return downloaded;
         }
      }

      return true;
   }

   // Downloads the model files one after another, starting at the given index.
   public final void downloadModelFile(int index) {
      // Index 4 means every file has arrived: close the progress dialog, refresh the button look
      // and check the advanced model. The choice is set on the buttons only, and the visionModel
      // preference is not written here.
      if (index >= 4) {
         Dialog dialog = this.progressDialog;
         if (dialog != null && dialog.isShowing()) {
            this.progressDialog.dismiss();
         }

         this.updateModelButtons();
         this.advancedModelButton.setChecked(true);
         this.defaultModelButton.setChecked(false);
         Toast.makeText(this.requireContext(), "Advanced model ready", Toast.LENGTH_SHORT).show();
      } else {
         String fileName = MODEL_FILES[index];
         File filesDir = this.requireContext().getFilesDir();
         File modelDir = new File(filesDir, "paddle_models");
         if (!modelDir.exists()) {
            modelDir.mkdirs();
         }

         File modelFile = new File(modelDir, fileName);
         // An old copy is removed first so the download writes into a fresh file.
         if (modelFile.exists()) {
            modelFile.delete();
         }

         TextView text = this.progressText;
         if (text != null) {
            StringBuilder message = new StringBuilder("Downloading ");
            // The shown number is 1-based, so index 2 gives "Downloading 3/4".
            message.append(index + 1);
            message.append("/4");
            text.setText(message.toString());
         }

         ProgressBar bar = this.progressBar;
         if (bar != null) {
            // Progress counts files started, not bytes, using integer math: indices 0 to 3 give 0,
            // 25, 50 and 75 percent.
            bar.setProgress(index * 100 / 4);
         }

         FirebaseStorage firebaseStorage = this.storage;
         StringBuilder pathBuilder = new StringBuilder("000models/");
         pathBuilder.append(fileName);
         String path = pathBuilder.toString();
         // Each file is read from "000models/" plus its name in the default storage bucket and
         // written straight to the local file.
         StorageReference reference = firebaseStorage.getReference(path);
         Uri destination = Uri.fromFile(modelFile);
         FileDownloadTask task = reference.getFile(destination);

         // Success calls downloadModelFile with index + 1, so files are fetched strictly in order,
         // one download at a time. Failure does not continue, so the run stops there.
         ModelDownloadPauseListener pauseListener = new ModelDownloadPauseListener(this, index);
         task.addOnPausedListener(pauseListener);
         ModelDownloadSuccessListener successListener = new ModelDownloadSuccessListener(this, index);
         task.addOnSuccessListener(successListener);
         ModelDownloadFailureListener failureListener = new ModelDownloadFailureListener(this, fileName, modelFile);
         task.addOnFailureListener(failureListener);
      }
   }

   // Dims the advanced model button and shows the download icon until the model is present.
   public final void updateModelButtons() {
      if (this.isModelDownloaded()) {
         this.advancedModelButton.setAlpha(1.0F);
         this.advancedModelButton.setIcon(null);
      } else {
         this.advancedModelButton.setIcon(ContextCompat.getDrawable(this.requireActivity(), 2131165408));
         this.advancedModelButton.setAlpha(0.5F);
      }
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
      View view = inflater.inflate(NPFog.d(2120028931), group, false);
      // Keeps the screen on while this view is attached, including during a model download.
      view.setKeepScreenOn(true);
      return view;
   }

   @Override
   public final void onViewCreated(View view, Bundle bundle) {
      super.onViewCreated(view, bundle);
      // A sheet re-created by the framework has no site or listener to report to, so it closes.
      if (this.browseModel == null) {
         this.dismiss();
         return;
      }
      this.app = (BaseApplication)this.requireActivity().getApplication();
      this.storage = FirebaseStorage.getInstance();
      this.sourceSpinner = (Spinner)view.findViewById(NPFog.d(2119701064));
      this.targetSpinner = (Spinner)view.findViewById(NPFog.d(2119701071));
      this.sourceLabel = (TextView)view.findViewById(NPFog.d(2119701070));
      this.targetLabel = (TextView)view.findViewById(NPFog.d(2119701069));
      this.languageButton = (MaterialButton)view.findViewById(NPFog.d(2119701061));
      this.defaultModelButton = (MaterialButton)view.findViewById(NPFog.d(2119701066));
      this.advancedModelButton = (MaterialButton)view.findViewById(NPFog.d(2119701067));

      LinearLayout modelLayout;
      // The labelled block lets a site with a fixed source language skip all source spinner setup
      // with break and go straight on to the target spinner.
      sourceSetup: {
         modelLayout = (LinearLayout)view.findViewById(NPFog.d(2119701065));
         // Compact mode writes "default" before the preference is read back just below, so the
         // default button ends up checked.
         if (this.compactMode) {
            modelLayout.setVisibility(View.GONE);
            this.app.preferences.edit().putString("visionModel", "default").apply();
         }

         // Any stored value other than "default", ignoring case, checks the advanced button even
         // when its files are absent. In that case updateModelButtons only dims it.
         String visionModel = this.app.preferences.getString("visionModel", "default");
         if (visionModel.equalsIgnoreCase("default")) {
            this.defaultModelButton.setChecked(true);
         } else {
            this.advancedModelButton.setChecked(true);
         }

         this.updateModelButtons();
         this.defaultModelButton.setOnClickListener(new VisionModelClickListener(this, 0));
         this.advancedModelButton.setOnClickListener(new VisionModelClickListener(this, 1));
         BrowseModel model = this.browseModel;
         // A null or empty source language leaves the choice to the user.
         if (model.getLanguageSource() != null) {
            String languageSource = model.getLanguageSource();
            if (!languageSource.isEmpty()) {
               // The site already fixes the source language.
               this.sourceSpinner.setVisibility(View.GONE);
               this.targetLabel.setVisibility(View.GONE);
               break sourceSetup;
            }
         }

         this.sourceSpinner.setVisibility(View.VISIBLE);
         this.sourceLabel.setVisibility(View.GONE);
         String[] flags = Const.FLAG_FROM_FULL;
         Context context = this.requireContext();
         // The adapter's fields are set right after construction, before it is attached to the
         // spinner.
         LanguageSpinnerAdapter flagAdapter = new LanguageSpinnerAdapter(context, 2131492975, flags);
         flagAdapter.context = context;
         flagAdapter.flags = flags;
         boolean showAll = this.showAll;
         flagAdapter.showAll = showAll;
         flagAdapter.setDropDownViewResource(2131492975);
         this.sourceSpinner.setAdapter(flagAdapter);
         FlagModel sf = this.sourceFlag;
         if (sf != null) {
            // The flag id is looked up in the id list, which must stay parallel to the display
            // list. An unknown id leaves the spinner on its first item.
            int index = Arrays.asList(Const.FLAG_FROM_FULL_ID).indexOf(sf.getFlagId());
            if (index != -1) {
               this.sourceSpinner.setSelection(index);
            }
         }
      }

      ArrayAdapter<String> targetAdapter = new ArrayAdapter<>(this.requireContext(), 2131492975, Const.FLAG_TO_NEW);
      targetAdapter.setDropDownViewResource(2131492975);
      this.targetSpinner.setAdapter(targetAdapter);
      FlagModel tf = this.targetFlag;
      if (tf != null) {
         int index = Arrays.asList(Const.FLAG_TO_NEW_ID).indexOf(tf.getFlagId());
         if (index != -1) {
            this.targetSpinner.setSelection(index);
         }
      }

      // Copied into an ArrayList because the list from Arrays.asList is fixed-size and would
      // reject the two add calls.
      ArrayList<String> strings = new ArrayList<>(Arrays.asList(Const.LATIN_LANGUAGES));
      strings.add("ja");
      strings.add("zh");
      this.languageButton.setOnClickListener(new TranslatorClickListener(this, 1, strings));
   }
}
