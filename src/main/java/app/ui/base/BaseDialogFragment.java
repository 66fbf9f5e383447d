package app.ui.base;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Base of the app's bottom sheets (engine and key settings, font list, import formats, site list,
 * language sheet). Each subclass inflates its own content in onCreateView.
 */
public class BaseDialogFragment extends BottomSheetDialogFragment {
}
