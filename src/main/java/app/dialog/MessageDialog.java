package app.dialog;

import listener.SimpleCallback;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.i0_2;
import androidx.fragment.app.w_2;

import com.google.android.material.button.MaterialButton;

import np.NPFog;

/**
 * Message dialog with optional animated or still image. -1 in gifResId or imageResId means there
 * is no image of that kind.
 */
public class MessageDialog extends w_2 {
    public MaterialButton closeButton;
    public int gifResId;
    public int imageResId;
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
    public final void i(i0_2 manager, String tag) {
        try {
            manager.getClass();
            androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(manager);
            transaction.c(0, this, tag, 1);
            transaction.g();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Dialog dialog = this.w;
        if (dialog != null && dialog.getWindow() != null) {
            this.w.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // 1 is Window.FEATURE_NO_TITLE. A window feature must be requested before any content
            // is added, so it is set here in onCreateView.
            this.w.getWindow().requestFeature(1);
        }
        return layoutInflater.inflate(2131492939, viewGroup, false);
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // The handler runs before the framework's dismiss handling.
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
        // Text is set only when both title and message exist. Otherwise the layout's own text
        // stays.
        if (titleText != null && this.message != null) {
            this.titleView.setText(titleText);
            this.messageView.setText(this.message);
        }
        int gifRes = this.gifResId;
        if (gifRes != -1) {
            this.imageView.setVisibility(0);
            com.bumptech.glide.l_2 requestBuilder = com.bumptech.glide.b_2.e(requireActivity()).l(Y0.b_2.class)
                    .a(com.bumptech.glide.n_2.w);
            requestBuilder.x(requestBuilder.C(gifRes)).A(this.imageView);
        }
        int imageRes = this.imageResId;
        // If both image ids are set, the still image is loaded into the same view after the
        // animation.
        if (imageRes != -1) {
            this.imageView.setVisibility(0);
            com.bumptech.glide.b_2.e(requireActivity()).q(imageRes).A(this.imageView);
        }
        this.closeButton.setOnClickListener(new MultiClickListener(0, this));
    }

    public MessageDialog(int mode) {
    }
}
