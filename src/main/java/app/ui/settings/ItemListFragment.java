/*
 * Bottom sheet showing a list through FontAdapter, which is given the application and a
 * DispatchHolder wrapping this fragment.
 */
package app.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.CallbackAdapter;
import app.browse.DispatchHolder;
import app.ui.adapter.FontAdapter;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dorterio.mangatranslator.base.BaseApplication;

import np.NPFog;

public final class ItemListFragment extends BottomSheetDialogFragment {
   public BaseApplication app;
   public CallbackAdapter adapterCallback;

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
      return inflater.inflate(NPFog.d(2120028928), group, false);
   }

   @Override
   public final void onViewCreated(View view, Bundle bundle) {
      super.onViewCreated(view, bundle);
      // Must come before the adapter is built, because the adapter receives this field and would
      // otherwise get null.
      this.app = (BaseApplication)this.requireActivity().getApplication();
      RecyclerView list = (RecyclerView)view.findViewById(NPFog.d(2119701484));
      // RecyclerView lays out nothing without a layout manager, so one is set before the adapter.
      list.setLayoutManager(new LinearLayoutManager(this.requireContext()));
      BaseApplication application = this.app;
      FontAdapter adapter = new FontAdapter();
      adapter.app = application;
      adapter.host = new DispatchHolder(12, this);
      list.setAdapter(adapter);
   }
}
