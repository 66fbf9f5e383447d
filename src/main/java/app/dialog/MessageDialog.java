/*
 * Single-button message dialog with an optional GIF or still image, shown in a custom layout with
 * a transparent, untitled window. The constructors set the title, message and GIF resource;
 * imageResId stays -1 in every constructor, so only assigning the field directly enables it. Views
 * are bound in onViewCreated, where the close button gets a MultiClickListener of kind 0 that
 * dismisses the dialog. onDismiss then runs dismissHandler before the fragment's own dismiss
 * handling.
 */
package app.dialog;

import listener.SimpleCallback;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.android.material.button.MaterialButton;

import np.NPFog;

public class MessageDialog extends DialogFragment {
    public MaterialButton closeButton;
    /**
     * -1 means no GIF; any other value is loaded through Glide as an animated image.
     */
    public int gifResId;
    public int imageResId;
    /**
     * Defaults to a SimpleCallback built with 6; replace it to run code when the dialog closes.
     */
    public DismissHandler dismissHandler;
    public ImageView imageView;
    public String message;
    public TextView messageView;
    public String title;
    public TextView titleView;

    public MessageDialog() {
        this.gifResId = -1;
        this.imageResId = -1;
        this.dismissHandler = new SimpleCallback(6);
    }

    public MessageDialog(String title, String message) {
        this.gifResId = -1;
        this.imageResId = -1;
        this.dismissHandler = new SimpleCallback(6);
        this.title = title;
        this.message = message;
    }

    public MessageDialog(int gifResId, String title, String message) {
        this.imageResId = -1;
        this.dismissHandler = new SimpleCallback(6);
        this.title = title;
        this.message = message;
        this.gifResId = gifResId;
    }

    // Shows the dialog; a failing commit (e.g. after the state was saved) is only logged
    @Override
    public final void show(FragmentManager manager, String tag) {
        try {
            manager.beginTransaction().add(this, tag).commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A window feature must be requested before any content
            // is added, so it is set here in onCreateView.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return layoutInflater.inflate(2131492939, viewGroup, false);
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Runs on every dismissal, from the close button or any other path, and always before
        // super.onDismiss.
        this.dismissHandler.onDismissed();
        super.onDismiss(dialogInterface);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.titleView = (TextView) view.findViewById(NPFog.d(2119701247));
        this.messageView = (TextView) view.findViewById(NPFog.d(2119701240));
        this.closeButton = (MaterialButton) view.findViewById(NPFog.d(2119701242));
        this.imageView = (ImageView) view.findViewById(NPFog.d(2119701241));
        String titleText = this.title;
        // Both texts must be non-null to be applied; otherwise the layout's own texts remain.
        if (titleText != null && this.message != null) {
            this.titleView.setText(titleText);
            this.messageView.setText(this.message);
        }
        int gifRes = this.gifResId;
        // The image view becomes visible only when a resource is given. If both gifResId and
        // imageResId are set, the still-image request is issued last on the same view.
        if (gifRes != -1) {
            this.imageView.setVisibility(View.VISIBLE);
            RequestBuilder<GifDrawable> requestBuilder = Glide.with(requireActivity()).asGif();
            requestBuilder.load(gifRes).into(this.imageView);
        }
        int imageRes = this.imageResId;
        if (imageRes != -1) {
            this.imageView.setVisibility(View.VISIBLE);
            Glide.with(requireActivity()).load(imageRes).into(this.imageView);
        }
        // Kind 0 of MultiClickListener dismisses this dialog.
        this.closeButton.setOnClickListener(new MultiClickListener(0, this));
    }

    public MessageDialog(int mode) {
        // Delegates to the no-argument constructor, so all of its defaults apply.
        this();
    }
}
