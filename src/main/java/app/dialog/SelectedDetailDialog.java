/*
 * A dialog fragment that loads its picture into one image view with Glide and closes from its
 * close button. The bitmap wins when it is set, and the uri is used otherwise. Both are public
 * fields read only in onCreateView, so they must be filled before the view is created. The
 * no-argument constructor, which the fragment framework needs to recreate the dialog, gives kind
 * 0.
 */
package app.dialog;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.dorterio.mangatranslator.R;

/**
 * Shows one selected page large: a captured page from its bitmap, a picked file from its uri.
 */
public class SelectedDetailDialog extends DialogFragment {
    public final int kind;
    public Bitmap bitmap;
    public Uri uri;

    public SelectedDetailDialog() {
        this(0);
    }

    public SelectedDetailDialog(int kind) {
        this.kind = kind;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_selected_detail, container, false);
        ImageView image = view.findViewById(R.id.selected_detail_image);
        if (bitmap != null) {
            Glide.with(this).load(bitmap).into(image);
        } else {
            Glide.with(this).load(uri).into(image);
        }
        view.findViewById(R.id.selected_detail_close).setOnClickListener(v -> dismiss());
        return view;
    }
}
