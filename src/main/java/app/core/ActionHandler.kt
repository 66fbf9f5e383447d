@file:Suppress("UNCHECKED_CAST")

package app.core

import action.DialogCallback
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import billing.BillingConnection
import billing.BillingOutcome
import billing.BillingParams
import app.drawer.DefaultDrawer
import billing.ProductInfo
import app.drawer.PurchaseListener
import app.drawer.PurchasesListener
import callback.Callback
import com.android.billingclient.api.Purchase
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
import home.HomeItemCallback
import app.browse.ProfileClickListener
import app.browse.ProfileFragment
import np.NPFog
import picker.EngineSheet
import app.ui.settings.LanguageSelectionListener
import query.QueryParams
import result.ResultHolder
import tlx.TlxHelper
import app.recognition.BlockRenderer
import app.recognition.RecognitionTask
import java.util.AbstractCollection
import java.util.concurrent.Executors

/** Shared handler; [type] selects which of its roles an instance plays. */
class ActionHandler : BlockRenderer, PurchasesListener, BrowseListener,
    LanguageSelectionListener, PurchaseListener {
    @JvmField
    val type: Int
    @JvmField
    var payload: Any? = null
    @JvmField
    var owner: Any? = null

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

    override fun onProductDetails(result: ResultHolder) {
        val items = result.items as AbstractCollection<*>
        val list = ArrayList<ProductInfo>()
        val activity = owner as PremiumActivity
        // A fresh list replaces the previous one on every response, so entries from an earlier
        // response are not kept.
        activity.productDetailsList = list
        Log.d("PremiumActivity", "onProductDetailsResponse: data masuk")
        val products = items as List<*>
        for (i in 0 until products.size) {
            val details = products[i] as ProductInfo
            Log.d("PremiumActivity", "onProductDetailsResponse: name: " + details.name)
            Log.d("PremiumActivity", "onProductDetailsResponse: title: " + details.title)
            Log.d("PremiumActivity", "onProductDetailsResponse: prodId: " + details.productId)
            activity.productDetailsList.add(details)
        }
        val client: BillingConnection = activity.billingClient
        val callback = ActionCallback(15, this)
        client.queryProductDetails(payload as QueryParams, callback)
    }

    override fun onLanguagesSelected(langFrom: FlagModel, langTo: FlagModel) {
        when (type) {
            16 -> {
                val fragment = owner as HomeFragment
                // Languages are compared ignoring case. "none" means nothing was selected, and
                // source and target have to differ.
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
                    fragment.viewModel.langFrom.g(langFrom)
                    fragment.viewModel.langTarget.g(langTo)
                    fragment.application.setLangFrom(langFrom)
                    fragment.application.setLangTarget(langTo)

                    // store browseModel to pref
                    val liveData: androidx.lifecycle.D_2 = fragment.viewModel.browseModel
                    // This branch dereferences browseModel with !!, so it needs a non-null
                    // payload. The other branch tolerates null and omits web_url.
                    val browseModel = payload as BrowseModel?
                    liveData.g(browseModel)
                    // The selections and browse model are stored in the view model, application
                    // and prefs before the activity starts.
                    fragment.application.prefs.edit()
                        .putString("browser_model", fragment.json.toJson(browseModel)).apply()

                    val intent = Intent(fragment.requireActivity(), Search3Activity::class.java)
                    intent.putExtra("web_url", browseModel!!.getWebUrl())
                    intent.putExtra("lang_from", langFrom.getFlagId())
                    intent.putExtra("lang_target", langTo.getFlagId())
                    fragment.startActivity(intent)
                }
            }

            else -> {
                val fragment = owner as HomeFragment2
                if (HomeFragment2.isInvalidSelection(fragment, langFrom, langTo)) {
                    return
                }
                fragment.viewModel.langFrom.g(langFrom)
                fragment.viewModel.langTarget.g(langTo)
                fragment.application.setLangFrom(langFrom)
                fragment.application.setLangTarget(langTo)

                // store browseModel to pref
                val liveData: androidx.lifecycle.D_2 = fragment.viewModel.browseModel
                val browseModel = payload as BrowseModel?
                liveData.g(browseModel)
                fragment.application.prefs.edit()
                    .putString("browser_model", fragment.json.toJson(browseModel)).apply()

                val intent = Intent(fragment.requireActivity(), SearchActivity::class.java)
                if (browseModel != null) {
                    intent.putExtra("web_url", browseModel.getWebUrl())
                }
                fragment.startActivity(intent)
            }
        }
    }

    override fun onQueryPurchases(result: BillingOutcome, purchases: List<*>) {
        val code = result.responseCode
        val holder = owner as MultiHolder
        // Response code 0 is the billing library's OK. On any other code the purchase list is not
        // read.
        if (code == 0) {
            for (item in purchases) {
                val purchase = item as Purchase
                // A purchaseState of 4 is never acknowledged. A missing "acknowledged" counts as
                // true, so no acknowledge is sent.
                if ((if (purchase.c.optInt("purchaseState", 1) != 4) 1 else 2) == 1
                    && !purchase.c.optBoolean("acknowledged", true)
                ) {
                    val purchaseToken = purchase.a()
                    require(purchaseToken != null) { "Purchase token must be set" }
                    val acknowledgeParams = BillingParams()
                    acknowledgeParams.purchaseToken = purchaseToken
                    (holder.first as BillingConnection).acknowledgePurchase(acknowledgeParams, Callback(12, this))
                }
                (holder.third as SplashActivity).settings.isPremium = true
            }
            Log.d(
                "SplashActivity",
                "onQueryPurchasesResponse: billing check premium: " + (holder.third as SplashActivity).settings.isPremium
            )
        }

        // Premium hands the second connection to onBillingReady. Otherwise purchases are queried
        // again on the first connection with the params in payload.
        if ((holder.third as SplashActivity).settings.isPremium) {
            val client = holder.second as BillingConnection
            SplashActivity.onBillingReady(holder.third as SplashActivity, client)
            return
        }

        val client = holder.first as BillingConnection
        val callback = ResultHolder(this)
        client.queryPurchases(payload as BillingParams, callback)
    }

    override fun onBubbleComplete(completeBlocks: Iterator<*>, canvas: Canvas) {
        val hasNext = completeBlocks.hasNext()
        val helper = owner as TlxHelper
        // Once the iterator is exhausted, all blocks are drawn in one pass. Mode 1 draws onto a
        // mutable copy and then renders erased, while other modes render an overlay.
        if (!hasNext) {
            val blocks = payload as ArrayList<TlxBlockModel>
            Log.d("TlxHelper", "bubbleComplete: block list size: " + blocks.size)
            if (helper.mode == 1) {
                helper.bubbleLayout.fit(blocks, helper.sourceBitmap.width, helper.sourceBitmap.height)
                DefaultDrawer.draw(helper.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true), blocks, canvas, false)
                TlxHelper.renderErased(helper, helper.sourceBitmap, helper.bubbleLayout, blocks.iterator(), canvas)
            } else {
                TlxHelper.renderOverlay(helper, helper.sourceBitmap, helper.bubbleLayout, blocks.iterator(), canvas)
            }
            return
        }
        Log.d("TlxHelper", "bubbleComplete: TLLL call: ")
        val block = completeBlocks.next() as TlxBlockModel
        val r = block.getBoundingBox()

        Log.d("TlxHelper", "bubbleComplete: rect lef " + r.left + " " + r.width())

        val w = Math.max(r.right - r.left, 0)
        val h = Math.max(r.bottom - r.top, 0)

        val left = r.left
        // The crop is clipped to the bitmap edge. For example, with a width of 800, left 700 and
        // right 850, the crop width is 100.
        val sw = if (r.right - left + left > helper.sourceBitmap.width) helper.sourceBitmap.width - r.left else w
        val top = r.top
        val sh = if (r.bottom - top + top > helper.sourceBitmap.height) helper.sourceBitmap.height - r.top else h
        val bitmapBlock = Bitmap.createBitmap(helper.sourceBitmap, r.left, r.top, sw, sh)

        val tTask = helper.translator
        val lang = helper.language

        // The listener carries this handler, the same iterator and the same canvas into the
        // recognition task.
        val listener = MultiHolder(this, completeBlocks, canvas, 14, false)

        val rc = block.getBoundingBox()
        val isMerge = block.isMerged()
        val findBound = block.getSubBubbleRects()
        Executors.newSingleThreadExecutor()
            .execute(RecognitionTask(tTask, bitmapBlock, listener, rc, isMerge, lang, findBound))
    }

    fun setEngine(position: Int) {
        Const.ENGINE_CURRENT = position
        val listener = owner as ProfileClickListener
        listener.fragment.application.prefs.edit().putInt("engine", position).apply()
        val fragment: ProfileFragment = listener.fragment
        val engineText: TextView = fragment.engineText
        val models = Const.LANG_MODEL
        // position is 1-based. Both Const.LANG_MODEL and Const.RESOURCE_MODEL are indexed with
        // position - 1, so 0 is out of range.
        val index = position - 1
        engineText.text = models[index]
        com.bumptech.glide.b_2.d(fragment.requireContext())
            .q(Const.RESOURCE_MODEL[index])
            .A(fragment.engineImage)

        // Engine 3 also shows its usage policy dialog.
        if (position == 3) {
            val alertDialog = MessageDialog(
                "GPT-4.1-Mini Usage Policies",
                fragment.getString(NPFog.d(2118325034))
            )
            alertDialog.callback = DialogCallback(7)
            alertDialog.show(
                fragment.getParentFragmentManager(),
                "dlg_confirm_gpt3_overlay"
            )
        }
        // The sheet is dismissed after the choice has been saved and shown.
        val dialog: Dialog? = (payload as EngineSheet).dialog
        if (dialog != null) {
            dialog.dismiss()
        }
    }

    override fun onItemClick(p0: BrowseModel) {
        when (type) {
            14 -> {
                HomeFragment.openBrowse(owner as HomeFragment, p0)
            }

            else -> {
                // For types other than 14, the fragment is reached through the callback's listener
                // rather than owner.
                val callback = owner as HomeItemCallback
                HomeFragment.openBrowse((callback.listener as HomeClickListener).fragment, p0)
            }
        }
    }

    override fun onPinClick(p0: BrowseModel) {
        when (type) {
            14 -> {
                // The pin is toggled and saved before the shared list is re-sorted in place, and
                // the adapter is notified after the sort.
                p0.setPinned(!p0.isPinned())
                val fragment = owner as HomeFragment
                HomeFragment.savePinned(fragment, p0)
                HomeFragment.sortPinned(payload as ArrayList<BrowseModel>)
                fragment.browseList.getAdapter().a.b()
            }

            else -> {
                p0.setPinned(!p0.isPinned())
                val callback = owner as HomeItemCallback
                HomeFragment.savePinned((callback.listener as HomeClickListener).fragment, p0)
                val listener = callback.listener as HomeClickListener
                val list = payload as ArrayList<BrowseModel>
                HomeFragment.sortPinned(list)
                listener.fragment.browseList.getAdapter().a.b()
            }
        }
    }
}
