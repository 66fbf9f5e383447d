/*
 * Routes callbacks from browse lists, dialogs, billing and LiveData to several screens. The
 * numeric kind picks a branch, and the untyped target is cast to whatever object that callback
 * expects. The caller must pair kind and target with the interface that will fire, because a
 * mismatched target makes the cast throw ClassCastException. Billing callbacks feed
 * PremiumActivity's purchase check and product list, while list clicks update HomeFragment or
 * BrowseSitesFragment state.
 */
package app.browse

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import app.dialog.DismissHandler
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsResult
import app.premium.PremiumCallback
import app.ui.settings.BrowseSitesFragment
import app.ui.settings.LanguageSelectListener
import app.ui.settings.OptionDialog
import app.tasks.LoadTask
import app.ui.adapter.BrowseListener
import com.android.billingclient.api.Purchase
import com.dorterio.mangatranslator.model.BrowseModel
import com.dorterio.mangatranslator.model.ConfigModel
import com.dorterio.mangatranslator.model.FlagModel
import com.dorterio.mangatranslator.ui.premium.PremiumActivity
import com.dorterio.mangatranslator.ui.translate.TranslateActivity
import com.dorterio.mangatranslator.ui.web.SearchActivity
import java.util.AbstractCollection

/**
 * Kind 0 selects the home-list branches of onItemClick and onPinClick, and 26 selects the
 * status-text branch of onChanged; any other value falls to the else branches.
 */
class DispatchHolder(
  @JvmField val kind: Int,
  @JvmField var target: Any?,
) :
    BrowseListener, DismissHandler,
    LanguageSelectListener,
    PurchasesUpdatedListener, ProductDetailsResponseListener, Observer<Any?> {

  override fun onPurchasesUpdated(
    billingResult: BillingResult,
    purchaseList: List<Purchase>?
  ) {
    // A null or empty list returns before the response code is read, so nothing is verified in
    // that case.
    if ((purchaseList == null) || purchaseList.isEmpty()) {
      Log.d("PremiumActivity", "onPurchasesUpdated: list empty/null")
      return
    }

    Log.d("PremiumActivity", "onPurchasesUpdated: purchase updated")
    // Code 0 is the billing OK response; any other code drops the purchases after the log line
    // above.
    if (billingResult.responseCode == 0) {
      Log.d("PremiumActivity", "onPurchasesUpdated: purchase ok: ${purchaseList.size}")
      for (purchase in purchaseList) {
        PremiumActivity.verifyPurchase(target as PremiumActivity, purchase as Purchase?)
      }
    }
  }

  override fun onItemClick(model: BrowseModel) {
    when (kind) {
      0 -> HomeFragment.showLanguageDialog(((target as LoadTask).owner as WebListCallback).fragment, model)
      else -> {
        val listener = target as DocumentListener
        (listener.fragment as BrowseSitesFragment).viewModel.browseModel.postValue(model)
        val fragment = listener.fragment as BrowseSitesFragment
        fragment.app.preferences.edit()
            .putString("browser_model", fragment.gson.toJson(model))
            .apply()
        fragment.dialog?.dismiss()
      }
    }
  }

  /**
   * Only kind 0 reacts; other kinds ignore pin clicks.
   */
  override fun onPinClick(model: BrowseModel) {
    when (kind) {
      0 -> {
        // The flag is flipped before updatePinned so HomeFragment receives the new state, then the
        // task's payload list is re-sorted in place and the whole adapter redrawn.
        model.setPinned(!model.isPinned)
        val task = target as LoadTask
        HomeFragment.updatePinned((task.owner as WebListCallback).fragment, model)
        val callback = task.owner as WebListCallback
        val items = task.payload as ArrayList<BrowseModel>
        HomeFragment.sortList(items)
        callback.fragment.browseList.adapter!!.notifyDataSetChanged()
      }
    }
  }

  override fun onLanguageSelected(model: FlagModel) {
    val optionDialog = target as OptionDialog
    Toast.makeText(optionDialog.requireActivity(), model.flag, Toast.LENGTH_SHORT).show()
    optionDialog.flagHandler.onLanguageSelected(model)
    optionDialog.dialog?.dismiss()
  }

  override fun onChanged(value: Any?) {
    when (kind) {
      // Kind 26 treats the value as status text; a null value clears the text.
      26 -> (target as TranslateActivity).statusText.text = value as String?
      else -> {
        val config = value as ConfigModel?
        Log.d("SearchActivity", "onChanged: change config cek")
        // A null config is ignored, leaving the activity's settings unchanged.
        if (config != null) {
          val activity = target as SearchActivity
          activity.isManual = config.isManual
          activity.isStartTop = config.isStartTop
          activity.isJumpPage = config.isJumpPage
          activity.captureIntervalMs = (config.interval)
          // Manual mode labels the capture button "DONE" and shows the search button; otherwise
          // the search button is removed from layout.
          if (config.isManual) {
            activity.captureButton.text = "DONE"
            activity.searchButton.visibility = View.VISIBLE
          } else {
            activity.captureButton.text = "SCAN THIS PAGE"
            activity.searchButton.visibility = View.GONE
          }
        }
      }
    }
  }

  override fun onProductDetailsResponse(billingResult: BillingResult, result: QueryProductDetailsResult) {
    // Each product is appended to the activity's list without clearing earlier entries.
    val items = result.productDetailsList as AbstractCollection<*>
    for (i in (items as List<*>).indices) {
      val callback = target as PremiumCallback
      Log.d("PremiumActivity", "onProductDetailsResponse: name: ${(items[i] as ProductDetails).name}")
      (callback.activity as PremiumActivity).productList.add(items[i] as ProductDetails)
    }
    val callback = target as PremiumCallback
    // The view is refreshed with state 1 only when at least one product is present.
    if ((callback.activity as PremiumActivity).productList.isEmpty()) return
    PremiumActivity.updateView(callback.activity as PremiumActivity, 1)
  }

  /**
   * Any dismissal opens PremiumActivity from the listener's fragment.
   */
  override fun onDismissed() {
    val listener = target as HomeClickListener
    listener.fragment.startActivity(
        Intent(
            listener.fragment.requireActivity(),
            PremiumActivity::class.java,
        ),
    )
  }
}
