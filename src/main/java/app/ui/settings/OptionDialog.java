/*
 * Bottom sheet that shows a language list and reports the chosen entry. onViewCreated reads the
 * activity-scoped TranslateViewModel to learn the user's premium state and picks the name and code
 * arrays by kind. It sets up a LangAdapter with kind, engine, a limit of 5 and the premium flag,
 * then attaches it to a vertical list. The no-argument constructor leaves kind 0, engine 0 and no
 * listener, so a sheet built that way takes the else branch and shows the target list.
 */
package app.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.DispatchHolder;
import app.ui.adapter.LangAdapter;
import app.viewmodel.TranslateViewModel;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dorterio.mangatranslator.R;
import com.dorterio.mangatranslator.base.BaseApplication;
import com.dorterio.mangatranslator.model.UserModel;
import com.dorterio.mangatranslator.util.Const;

import java.util.Arrays;

/**
 * Sheet listing languages to pick one: kind 1 the source languages, kind 2 the target languages.
 * A tapped row reaches flagHandler through DispatchHolder and closes the sheet. For users without
 * premium, LangAdapter greys the rows past maxSelection (the same six first entries the language
 * sheet offers them) when the current engine is engine 1.
 */
public class OptionDialog extends BottomSheetDialogFragment {
   public int kind;
   public int engine;
   /**
    * All three fields are set only through the three-argument constructor and are not kept in a
    * Bundle.
    */
   public LanguageSelectListener flagHandler;

   public OptionDialog() {
   }

   public OptionDialog(int kind, int engine, LanguageSelectListener flagHandler) {
      this.kind = kind;
      this.engine = engine;
      this.flagHandler = flagHandler;
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
      return inflater.inflate(R.layout.dialog_option, group, false);
   }

   @Override
   public final void onViewCreated(View view, Bundle bundle) {
      super.onViewCreated(view, bundle);
      BaseApplication app = (BaseApplication)this.requireActivity().getApplication();
      // Uses an activity-scoped provider with the application's factory, so this sheet sees the
      // same instance as the host screens.
      TranslateViewModel viewModel = new ViewModelProvider(this.requireActivity(), app.viewModelFactory).get(TranslateViewModel.class);
      // May be null before the user document has loaded; allowAll then falls to false.
      UserModel user = viewModel.userData.getValue();
      TextView title = (TextView)view.findViewById(R.id.option_title);
      RecyclerView list = (RecyclerView)view.findViewById(R.id.option_list);
      LangAdapter adapter = new LangAdapter();
      if (this.kind == 1) {
         title.setText("Source language");
         // Names and codes are parallel arrays, so a row's index picks both its display name and
         // its code.
         adapter.names = Arrays.asList(Const.FLAG_FROM_FULL);
         adapter.codes = Arrays.asList(Const.FLAG_FROM_FULL_ID);
      } else {
         title.setText("Target language");
         adapter.names = Arrays.asList(Const.FLAG_TO_NEW);
         adapter.codes = Arrays.asList(Const.FLAG_TO_NEW_ID);
      }
      adapter.mode = this.kind;
      adapter.orderMode = this.engine;
      // Index 5 is the last free row, so free users keep positions 0 to 5, six rows.
      adapter.maxSelection = 5;
      adapter.allowAll = user != null && user.isPremium();
      // DispatchHolder code 12 with this sheet is the route by which a tapped row reaches
      // flagHandler and closes the sheet.
      adapter.listener = new DispatchHolder(12, this);
      list.setLayoutManager(new LinearLayoutManager(this.requireContext()));
      list.setAdapter(adapter);
   }
}
