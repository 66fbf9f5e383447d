/*
 * Builds a titleless dialog from dialog_model_download and exposes its bar and two text views as
 * public final fields, so another object can update progress without looking them up. The lookups
 * follow setContentView because findViewById finds nothing before the layout is set, and
 * setCancelable(false) stops back presses and outside taps from closing it.
 */
package app.alert;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorterio.mangatranslator.R;

/**
 * Progress of the advanced model download: a bar, the "n/4" file count and a status line. It
 * cannot be cancelled; the language sheet closes it when all files are in or one fails.
 */
public class DownloadDialog extends Dialog {
    public final ProgressBar progressBar;
    public final TextView progressText;
    public final TextView statusText;

    public DownloadDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_model_download);
        setCancelable(false);
        this.progressBar = (ProgressBar) findViewById(R.id.download_progress);
        this.progressText = (TextView) findViewById(R.id.download_progress_text);
        this.statusText = (TextView) findViewById(R.id.download_status);
    }
}
