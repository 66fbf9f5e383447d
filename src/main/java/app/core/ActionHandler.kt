/*
 * Acts as a shared callback object for Play Billing queries, language selection, browse-list
 * clicks, engine selection and block-by-block text rendering. Each interface method casts `owner`
 * and `payload` to the classes it expects, so an instance only works for the callbacks that match
 * the objects it was built with. In the billing paths a response handler either stores its results
 * or starts another query with `payload` as parameters and this handler inside the new callback.
 * `draw` handles one block per call, cropping it and running recognition on a single-thread
 * executor; once the iterator is exhausted, it renders the whole `payload` block list onto the
 * canvas.
 */
@file:Suppress("UNCHECKED_CAST")

package app.core

import listener.SimpleCallback
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import app.drawer.DefaultDrawer
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import app.callbacks.Callback
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import com.dorterio.mangatranslator.model.BrowseModel
import com.dorterio.mangatranslator.model.FlagModel
import com.dorterio.mangatranslator.model.tlx.TlxBlockModel
import com.dorterio.mangatranslator.ui.SplashActivity
import com.dorterio.mangatranslator.ui.premium.PremiumActivity
import com.dorterio.mangatranslator.ui.web.Search3Activity
import com.dorterio.mangatranslator.ui.web.SearchActivity
import com.dorterio.mangatranslator.util.Const
import app.dialog.MessageDialog
import holder.MultiHolder
import home.ActionCallback
import app.browse.HomeClickListener
import app.browse.HomeFragment
import app.browse.HomeFragment2
import app.browse.CallbackAdapter
import app.browse.ProfileClickListener
import app.browse.ProfileFragment
import np.NPFog
import app.ui.settings.ApiKeySettingsFragment
import app.ui.settings.LanguageSelectionListener
import app.support.ActionBridge
import app.ui.adapter.BrowseListener
import tlx.TlxHelper
import app.recognition.BlockRenderer
import app.recognition.RecognitionTask
import java.util.AbstractCollection
import java.util.concurrent.Executors

/** Shared handler; [type] selects which of its roles an instance plays. */
class ActionHandler : BlockRenderer, PurchasesResponseListener, BrowseListener,
    LanguageSelectionListener, ProductDetailsResponseListener {
    /**
     * Selects the branch in `onLanguagesSelected` (16 or any other value) and in
     * `onItemClick`/`onPinClick` (14 or any other value); the other methods ignore it.
     */
    @JvmField
    val type: Int
    /**
     * Its class depends on the method called: query params for both billing queries, a
     * `BrowseModel` for language selection, block or browse lists for drawing and pinning, and the
     * API-key fragment for `setEngine`.
     */
    @JvmField
    var payload: Any? = null
    /**
     * The object the callbacks act on, such as the premium activity, a home fragment, a
     * `MultiHolder`, a `TlxHelper` or a click listener.
     */
    @JvmField
    var owner: Any? = null

    /**
     * Stores the three fields exactly as given; none of them is checked until a callback casts it.
     */
    constructor(payload: Any?, type: Int, owner: Any?) {
        this.type = type
        this.payload = payload
        this.owner = owner
    }

    constructor(type: Int, owner: Any?, payload: Any?, flag: Boolean) {
        this.type = type
        this.owner = owner
        this.payload = payload
    }

    /**
     * A new empty list is assigned to `productList` before the loop, so each response replaces the
     * earlier products instead of adding to them; an empty response leaves an empty list.
     */
    override fun onProductDetailsResponse(billingResult: BillingResult, result: QueryProductDetailsResult) {
        val items = result.productDetailsList as AbstractCollection<*>
        val list = ArrayList<ProductDetails>()
        val activity = owner as PremiumActivity
        activity.productList = list
        Log.d("PremiumActivity", "onProductDetailsResponse: data masuk")
        val products = items as List<*>
        for (i in 0 until products.size) {
            val details = products[i] as ProductDetails
            Log.d("PremiumActivity", "onProductDetailsResponse: name: " + details.name)
            Log.d("PremiumActivity", "onProductDetailsResponse: title: " + details.title)
            Log.d("PremiumActivity", "onProductDetailsResponse: prodId: " + details.productId)
            activity.productList.add(details)
        }
        // After storing the products, the handler queries again with `payload` as the params and
        // an `ActionCallback` of type 15 that holds this handler.
        val client: BillingClient = activity.billingClient
        val callback = ActionCallback(15, this)
        client.queryProductDetailsAsync(payload as QueryProductDetailsParams, callback)
    }

    override fun onLanguagesSelected(langFrom: FlagModel, langTo: FlagModel) {
        when (type) {
            16 -> {
                val fragment = owner as HomeFragment
                // The checks run in this order: a missing source, then a missing target, then a
                // case-insensitive match. For example, "en" and "EN" are rejected as the same
                // language.
                if (langFrom.getFlagId().equals("none", ignoreCase = true)) {
                    Toast.makeText(fragment.application, "Select language source", Toast.LENGTH_SHORT)
                        .show()
                } else if (langTo.getFlagId().equals("none", ignoreCase = true)) {
                    Toast.makeText(fragment.application, "Select language target", Toast.LENGTH_SHORT)
                        .show()
                } else if (langFrom.getFlagId().equals(langTo.getFlagId(), ignoreCase = true)) {
                    Toast.makeText(
                        fragment.application,
                        "Selected language cannot same",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // `postValue` hands the new flags to the main thread, so observers see them
                    // after this callback returns.
                    fragment.viewModel.sourceFlag.postValue(langFrom)
                    fragment.viewModel.targetFlag.postValue(langTo)
                    fragment.application.setSourceLanguage(langFrom)
                    fragment.application.setTargetLanguage(langTo)

                    // store browseModel to pref
                    // This branch dereferences browseModel with !!, so it needs a non-null
                    // payload. The other branch tolerates null and omits web_url.
                    val browseModel = payload as BrowseModel?
                    fragment.viewModel.browseModel.postValue(browseModel)
                    // The model is saved as JSON under "browser_model"; `apply` writes it to disk
                    // in the background.
                    fragment.application.preferences.edit()
                        .putString("browser_model", fragment.json.toJson(browseModel)).apply()

                    val intent = Intent(fragment.requireActivity(), Search3Activity::class.java)
                    intent.putExtra("web_url", browseModel!!.getWebUrl())
                    // The selected language ids go to `Search3Activity` as extras, together with
                    // the web URL.
                    intent.putExtra("lang_from", langFrom.getFlagId())
                    intent.putExtra("lang_target", langTo.getFlagId())
                    fragment.startActivity(intent)
                }
            }

            else -> {
                val fragment = owner as HomeFragment2
                // If `hasLanguageError` reports a problem, nothing is posted, saved or started.
                if (HomeFragment2.hasLanguageError(fragment, langFrom, langTo)) {
                    return
                }
                fragment.viewModel.sourceFlag.postValue(langFrom)
                fragment.viewModel.targetFlag.postValue(langTo)
                fragment.application.setSourceLanguage(langFrom)
                fragment.application.setTargetLanguage(langTo)

                // store browseModel to pref
                val browseModel = payload as BrowseModel?
                fragment.viewModel.browseModel.postValue(browseModel)
                fragment.application.preferences.edit()
                    .putString("browser_model", fragment.gson.toJson(browseModel)).apply()

                val intent = Intent(fragment.requireActivity(), SearchActivity::class.java)
                // Without a payload, the activity is started with no "web_url" extra.
                if (browseModel != null) {
                    intent.putExtra("web_url", browseModel.getWebUrl())
                }
                fragment.startActivity(intent)
            }
        }
    }

    override fun onQueryPurchasesResponse(result: BillingResult, purchases: List<Purchase>) {
        val code = result.responseCode
        val holder = owner as MultiHolder
        // Response code 0 is `BillingResponseCode.OK`; for any other code the list is skipped and
        // only the premium check below runs.
        if (code == 0) {
            for (item in purchases) {
                val purchase = item as Purchase
                // Only purchases that are purchased and not yet acknowledged are acknowledged.
                // They go through the client in `holder.first`, with a `Callback` of type 12.
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                    && !purchase.isAcknowledged
                ) {
                    val purchaseToken = purchase.purchaseToken
                    // `require` throws `IllegalArgumentException` if the purchase has no token.
                    require(purchaseToken != null) { "Purchase token must be set" }
                    val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken).build()
                    (holder.first as BillingClient).acknowledgePurchase(acknowledgeParams, Callback(12, this))
                }
                (holder.third as SplashActivity).userModel.isPremium = true
            }
            Log.d(
                "SplashActivity",
                "onQueryPurchasesResponse: billing check premium: " + (holder.third as SplashActivity).userModel.isPremium
            )
        }

        // A premium user moves on with the client in `holder.second`. Otherwise the purchases are
        // queried again on `holder.first`, with `payload` as params and an `ActionBridge` wrapping
        // this handler as the listener.
        if ((holder.third as SplashActivity).userModel.isPremium) {
            val client = holder.second as BillingClient
            SplashActivity.navigateNext(holder.third as SplashActivity, client)
            return
        }

        val client = holder.first as BillingClient
        val callback = ActionBridge(this)
        client.queryPurchasesAsync(payload as QueryPurchasesParams, callback)
    }

    override fun draw(completeBlocks: Iterator<*>, canvas: Canvas) {
        val hasNext = completeBlocks.hasNext()
        val helper = owner as TlxHelper
        // An empty iterator means every block has been handled, and the full `payload` list is
        // rendered in one pass.
        if (!hasNext) {
            val blocks = payload as ArrayList<TlxBlockModel>
            Log.d("TlxHelper", "bubbleComplete: block list size: " + blocks.size)
            // In mode 1, the median size is computed from the full bitmap dimensions. The area
            // outside the blocks is wiped onto the canvas from a mutable ARGB_8888 copy, so
            // `sourceBitmap` is left unchanged, and then the erased rendering runs. Any other mode
            // draws an overlay instead.
            if (helper.mode == 1) {
                helper.drawer.computeMedianSize(blocks, helper.sourceBitmap.width, helper.sourceBitmap.height)
                DefaultDrawer.wipeExteriorAndDraw(helper.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true), blocks, canvas, false)
                TlxHelper.renderErased(helper, helper.sourceBitmap, helper.drawer, blocks.iterator(), canvas)
            } else {
                TlxHelper.renderOverlay(helper, helper.sourceBitmap, helper.drawer, blocks.iterator(), canvas)
            }
            return
        }
        Log.d("TlxHelper", "bubbleComplete: TLLL call: ")
        val block = completeBlocks.next() as TlxBlockModel
        val r = block.getBoundingBox()

        Log.d("TlxHelper", "bubbleComplete: rect lef " + r.left + " " + r.width())

        // Negative extents are clamped to zero.
        val w = Math.max(r.right - r.left, 0)
        val h = Math.max(r.bottom - r.top, 0)

        val left = r.left
        // `r.right - left + left` is just `r.right`. A box past the right edge is cut at the
        // bitmap border: with width 800, left 700 and right 850, the crop width is 100 instead of
        // 150. The height is handled the same way.
        val sw = if (r.right - left + left > helper.sourceBitmap.width) helper.sourceBitmap.width - r.left else w
        val top = r.top
        val sh = if (r.bottom - top + top > helper.sourceBitmap.height) helper.sourceBitmap.height - r.top else h
        // `createBitmap` needs a crop that starts inside the bitmap and has a positive width and
        // height.
        val bitmapBlock = Bitmap.createBitmap(helper.sourceBitmap, r.left, r.top, sw, sh)

        val tTask = helper.visionHandler
        val lang = helper.language

        // The bundle carries this handler, the same iterator and the canvas, which are the objects
        // needed to handle the remaining blocks.
        val listener = MultiHolder(this, completeBlocks, canvas, 14, false)

        val isMerge = block.isMerged()
        val findBound = block.getSubBubbleRects()
        // Each block gets its own executor. Calling `shutdown` right after `execute` still lets
        // the queued task finish, and then the thread ends.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute(RecognitionTask(tTask, bitmapBlock, listener, r, isMerge, lang, findBound))
        executor.shutdown()
    }

    /**
     * `position` is 1-based: position 3 reads index 2 from both `LANG_MODEL` and `RESOURCE_MODEL`,
     * so it must be at least 1 and no larger than those arrays.
     */
    fun setEngine(position: Int) {
        Const.ENGINE_CURRENT = position
        val listener = owner as ProfileClickListener
        // The choice is kept in memory in `Const.ENGINE_CURRENT` and saved under "engine" in
        // preferences.
        listener.fragment.app.preferences.edit().putInt("engine", position).apply()
        val fragment: ProfileFragment = listener.fragment
        val engineText: TextView = fragment.engineText
        val models = Const.LANG_MODEL
        val index = position - 1
        engineText.text = models[index]
        com.bumptech.glide.Glide.with(fragment.requireContext())
            .load(Const.RESOURCE_MODEL[index])
            .into(fragment.engineIcon)

        // Only position 3 also shows a usage-policy dialog in the parent fragment manager, with a
        // `SimpleCallback` of type 7 set as its dismiss handler.
        if (position == 3) {
            val alertDialog = MessageDialog(
                "GPT-4.1-Mini Usage Policies",
                fragment.getString(NPFog.d(2118325034))
            )
            alertDialog.dismissHandler = SimpleCallback(7)
            alertDialog.show(
                fragment.getParentFragmentManager(),
                "dlg_confirm_gpt3_overlay"
            )
        }
        // The API-key settings dialog is closed if it is showing; if there is no dialog, nothing
        // is dismissed.
        val dialog: Dialog? = (payload as ApiKeySettingsFragment).dialog
        if (dialog != null) {
            dialog.dismiss()
        }
    }

    override fun onItemClick(model: BrowseModel) {
        when (type) {
            // Type 14 handlers own the `HomeFragment` directly. Other types reach it through the
            // `CallbackAdapter`'s target listener.
            14 -> {
                HomeFragment.showLanguageDialog(owner as HomeFragment, model)
            }

            else -> {
                val callback = owner as CallbackAdapter
                HomeFragment.showLanguageDialog((callback.target as HomeClickListener).fragment, model)
            }
        }
    }

    override fun onPinClick(model: BrowseModel) {
        when (type) {
            14 -> {
                // The pin flag is toggled before `updatePinned`, so the new state is what gets
                // stored.
                model.setPinned(!model.isPinned())
                val fragment = owner as HomeFragment
                HomeFragment.updatePinned(fragment, model)
                // The list in `payload` is sorted in place. The whole adapter is then refreshed,
                // because sorting can move any row.
                HomeFragment.sortList(payload as ArrayList<BrowseModel>)
                fragment.browseList.getAdapter()!!.notifyDataSetChanged()
            }

            else -> {
                // Works the same as the type 14 branch, but reaches the fragment through the
                // adapter's `HomeClickListener` target.
                model.setPinned(!model.isPinned())
                val callback = owner as CallbackAdapter
                HomeFragment.updatePinned((callback.target as HomeClickListener).fragment, model)
                val listener = callback.target as HomeClickListener
                val list = payload as ArrayList<BrowseModel>
                HomeFragment.sortList(list)
                listener.fragment.browseList.getAdapter()!!.notifyDataSetChanged()
            }
        }
    }
}
