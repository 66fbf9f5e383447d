/*
 * Bottom sheet listing three export formats with icons through FormatAdapter. The multiSelect
 * flag, set on the instance before the view is created, becomes the adapter's premium flag. Taps
 * go to a CallbackAdapter built with this fragment.
 */
package app.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.browse.CallbackAdapter;
import app.browse.DispatchHolder;
import app.ui.adapter.FormatAdapter;

import java.util.Arrays;
import java.util.List;

import np.NPFog;

public final class ExportFormatFragment extends BottomSheetDialogFragment {
   /**
    * Read only in onViewCreated, so changing it after the view exists has no effect.
    */
   public boolean multiSelect;
   public DispatchHolder selectionListener;

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
      return inflater.inflate(NPFog.d(2120028935), group, false);
   }

   @Override
   public final void onViewCreated(View view, Bundle bundle) {
      super.onViewCreated(view, bundle);
      RecyclerView list = (RecyclerView)view.findViewById(NPFog.d(2119701491));
      // The labels and the icon ids are two separate arrays of equal length, so adding a format
      // means adding to both.
      List formats = Arrays.asList("Image", "PDF", "CBZ / ZIP");
      list.setLayoutManager(new LinearLayoutManager(this.requireContext()));
      Context context = this.requireContext();
      CallbackAdapter callback = new CallbackAdapter(12, this);
      int[] icons = new int[]{2131165423, 2131165456, 2131165411};
      FormatAdapter adapter = new FormatAdapter();
      adapter.icons = icons;
      adapter.context = context;
      adapter.items = formats;
      adapter.premium = this.multiSelect;
      adapter.listener = callback;
      list.setAdapter(adapter);
   }
}
