/*
 * Single click listener that branches on kind and casts target and data to what each branch needs.
 * Kind 0 steps an intro pager forward or leaves for MainActivity. Kind 1 opens a language dialog
 * for a BrowseModel, and kind 2 shows a SelectedDetailDialog for a captured bitmap or a Uri. Any
 * other kind removes the clicked image from a ProcessActivity list. A kind paired with objects of
 * the wrong types fails with ClassCastException when clicked.
 */
package app.ui.screens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.core.ActionHandler;

import app.browse.HomeFragment;

import app.ui.adapter.BrowseAdapter;
import app.ui.adapter.HistorySelectionAdapter;

import com.dorterio.mangatranslator.model.BrowseModel;
import com.dorterio.mangatranslator.model.SelectedModel;
import com.dorterio.mangatranslator.ui.IntroActivity;
import com.dorterio.mangatranslator.ui.main.MainActivity;
import com.dorterio.mangatranslator.ui.process.ProcessActivity;

import app.ui.selection.SelectedItemHolder;
import app.dialog.SelectedDetailDialog;
import process.FlagObserver;

public final class ActionClickListener  implements View.OnClickListener
{
    /**
     * Selects the branch in onClick; 0, 1 and 2 are explicit, and any other value takes the
     * image-removal path.
     */
    public final int kind;
    public final Object target;
    /**
     * Payload of the click, by kind: the intro page array, a BrowseModel, a SelectedModel or a
     * SelectedItemHolder.
     */
    public final Object data;

    public ActionClickListener(Object target, int kind, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                IntroActivity introActivity = (IntroActivity)this.target;
                int i = introActivity.pager.getCurrentItem();
                // data is the intro page array. Clicks advance until the last page; with 5 pages,
                // a click on index 4 opens MainActivity instead.
                if (i < ((Fragment[])data).length - 1) {
                    ViewPager2 viewPager = introActivity.pager;
                    viewPager.setCurrentItem(i + 1);
                } else {
                    Intent intent = new Intent(introActivity, MainActivity.class);
                    introActivity.startActivity(intent);
                    // Finishing the intro removes it from the back stack, so Back from
                    // MainActivity does not return here.
                    introActivity.finish();
                }
                return;
            case 1:
                HomeFragment.showLanguageDialog((HomeFragment) ((ActionHandler) ((BrowseAdapter) target).listener).owner, (BrowseModel)data);
                return;
            case 2:
                SelectedModel selectedModel = (SelectedModel)data;
                // Captured items carry a Bitmap and others a Uri; the dialog receives exactly one
                // of the two.
                if (selectedModel.isCaptured()) {
                    Bitmap bitmap = selectedModel.getBitmap();
                    SelectedDetailDialog selectedDetailDialog = new SelectedDetailDialog(0);
                    selectedDetailDialog.bitmap = bitmap;
                    selectedDetailDialog.show((FragmentManager)((HistorySelectionAdapter)target).listener, "selected_detail_dialog");
                } else {
                    Uri uri = selectedModel.getUri();
                    SelectedDetailDialog selectedDetailDialog = new SelectedDetailDialog(0);
                    selectedDetailDialog.uri = uri;
                    selectedDetailDialog.show((FragmentManager)((HistorySelectionAdapter)target).listener, "selected_detail_dialog");
                } return;
            default:
                FlagObserver flagObserver = (FlagObserver)((HistorySelectionAdapter)target).folder;
                SelectedItemHolder selectedItemHolder = (SelectedItemHolder)data;
                // The position is read at click time rather than stored at bind time, so it stays
                // right after earlier rows are removed. NO_POSITION means the holder is no longer
                // bound to a row and gives no usable index, so the click is ignored.
                int j = selectedItemHolder.getBindingAdapterPosition();
                if (j == RecyclerView.NO_POSITION) {
                    return;
                }
                ProcessActivity processActivity = flagObserver.activity;
                // An already empty list just closes the screen without touching the adapter.
                if (processActivity.imageList.isEmpty()) {
                    processActivity.finish();
                } else {
                    processActivity.imageList.remove(j);
                    HistorySelectionAdapter historySelectionAdapter = processActivity.imageAdapter;
                    historySelectionAdapter.selected = processActivity.imageList;
                    historySelectionAdapter.notifyItemRemoved(j);
                    // The count reflects the list after removal: with 3 images, deleting one shows
                    // Selected Image (2).
                    processActivity.countText.setText("Selected Image (" + processActivity.imageList.size() + ")");
                    // Removing the last image closes the process screen.
                    if (processActivity.imageList.isEmpty()) {
                        processActivity.finish();
                    }
                } return;
        }
    }
}
