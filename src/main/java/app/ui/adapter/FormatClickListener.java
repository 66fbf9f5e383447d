/*
 * Acts on a tap on a format row chosen in an ExportFormatFragment; nothing happens unless the
 * adapter has a listener, whose target must be that fragment. A locked format sends the user to
 * PremiumActivity. Any other format launches a content picker on the fragment behind the
 * fragment's selectionListener, with a MIME type chosen from the format name. The premium field
 * holds FormatAdapter's locked flag, not the user's status.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.browse.CallbackAdapter;
import app.browse.ImportResultCallback;
import app.ui.settings.ExportFormatFragment;

import com.dorterio.mangatranslator.ui.premium.PremiumActivity;

public final class FormatClickListener implements View.OnClickListener {
    public final boolean premium;
    public final String format;
    public final FormatAdapter adapter;

    public FormatClickListener(FormatAdapter adapter, boolean premium, String format) {
        this.adapter = adapter;
        this.premium = premium;
        this.format = format;
    }

    @Override
    public final void onClick(View v) {
        boolean isPremium = this.premium;
        FormatAdapter adapter = this.adapter;
        if (adapter.listener != null) {
            // Locked formats open PremiumActivity instead of a file picker; both branches call
            // dismiss() on the fragment first.
            if (isPremium) {
                CallbackAdapter listener = adapter.listener;
                ExportFormatFragment exportFragment = (ExportFormatFragment) listener.target;
                exportFragment.dismiss();
                // With a null selectionListener, the tap only closes the fragment.
                if (exportFragment.selectionListener != null) {
                    // The Intent is built from requireActivity(), which throws if that fragment is
                    // no longer attached.
                    Context context = ((ImportResultCallback) exportFragment.selectionListener.target).fragment.requireActivity();
                    Intent intent = new Intent(context, PremiumActivity.class);
                    ((ImportResultCallback) exportFragment.selectionListener.target).fragment.startActivity(intent);
                }
            } else {
                CallbackAdapter callback = adapter.listener;
                ExportFormatFragment fragment = (ExportFormatFragment) callback.target;
                fragment.dismiss();
                if (fragment.selectionListener != null) {
                    String fmt = this.format;
                    boolean isImage = fmt.equalsIgnoreCase("Image");
                    ImportResultCallback resultCallback = (ImportResultCallback) fragment.selectionListener.target;
                    if (isImage) {
                        resultCallback.fragment.imagePickLauncher.launch("image/*");
                    } else if (fmt.equalsIgnoreCase("PDF")) {
                        resultCallback.fragment.documentPickLauncher.launch("application/pdf");
                    } else {
                        resultCallback.fragment.documentPickLauncher.launch("application/*");
                    }
                }
            }
        }
    }
}
