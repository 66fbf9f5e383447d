/*
 * Routes events from several sources to screens: user updates from a LiveData, clicks on
 * browse-site items, web page load events, a confirmed exit dialog and text recognition results.
 * User updates fill the home screen or show the remaining quota on the search screen. Page events
 * update the search toolbar and loading indicator. Recognition results use the capture activity's
 * isNewChanges flag and processState LiveData. Depending on that flag and the user's quota, they
 * restart processing, stop with a quota dialog, or draw the blocks and send them for translation.
 */
package app.browse

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import app.common.IteratorUtils
import app.concurrent.TaskRunnable
import app.dialog.DismissCallback
import app.dialog.MessageDialog
import app.drawer.DefaultDrawer
import app.recognition.RecognitionListener
import app.search.BrowserCallbacks
import app.search.PixelCopyCallback
import app.search.ProcessState
import app.search.ScrollStopTask
import app.search.SearchScreenController
import translate.RequestBuilder
import app.ui.adapter.BrowseListener
import app.ui.screens.BackPressCallback
import app.ui.settings.BrowseSitesFragment
import app.values.Ordinals
import com.dorterio.mangatranslator.model.BrowseModel
import com.dorterio.mangatranslator.model.UserModel
import com.dorterio.mangatranslator.model.tlx.TlxBlockModel
import com.dorterio.mangatranslator.ui.translate.TranslateActivity
import com.dorterio.mangatranslator.ui.web.Search3Activity
import com.dorterio.mangatranslator.ui.web.SearchActivity
import com.dorterio.mangatranslator.util.Const
import com.google.android.material.snackbar.Snackbar

/**
 * One adapter serves many callback roles. `kind` picks the branch in onChanged, and each
 * method casts `target` to the type it needs, so a call with a target of another type throws
 * ClassCastException.
 */
class CallbackAdapter(
    @JvmField val kind: Int,
    @JvmField val target: Any?
) : Observer<Any?>,
    BrowseListener,
    RecognitionListener, BrowserCallbacks, DismissCallback {

    override fun onChanged(arg: Any?) {
        // kind 0 feeds HomeFragment and every other kind feeds Search3Activity; a null user
        // returns before the cast of target.
        when (kind) {
            0 -> {
                val user = arg as UserModel? ?: return
                val target = target as HomeFragment
                target.user = user
                // The banner is only ever made visible here, so a premium user leaves it in
                // whatever state it already has.
                if (!user.isPremium()) target.premiumBanner.visibility = View.VISIBLE
            }
            else -> {
                val user = arg as UserModel? ?: return
                val target = target as Search3Activity
                // The quota is wrapped in parentheses, so a quota of 12 shows as "(12)".
                target.statusText.text = "(${user.getQuota()})"
            }
        }
    }

    override fun onItemClick(item: BrowseModel?) {
        val target = target as BrowseSitesFragment
        // postValue lets this run off the main thread, and observers receive the item later; a
        // null item is posted as is.
        target.viewModel.browseModel.postValue(item)
        target.dialog?.dismiss()
    }

    /**
     * Pin clicks are ignored by this adapter.
     */
    override fun onPinClick(item: BrowseModel?) {
    }

    /**
     * kind 20: leaving the batch translation was confirmed in its exit dialog, so the run stops
     * (late callbacks see `finished`) and the screen closes.
     */
    override fun onConfirm() {
        val target = target as BackPressCallback
        val activity = target.host as TranslateActivity
        activity.finished = true
        activity.finish()
    }

    override fun onUrlChanged(url: String?) {
        // The !! throws NullPointerException on a null url before the subtitle is touched.
        Log.d("SearchActivity", "onClick: listen url: ${url!!}")
        val target = target as SearchActivity
        target.toolbar.subtitle = url
    }

    override fun onUrlMissing() {
        val target = target as SearchActivity
        val browserView = target.findViewById<View>(android.R.id.content)
        // The activity's content root anchors the Snackbar; !! throws if it is not found.
        Snackbar.make(browserView!!, "Url not found", Snackbar.LENGTH_SHORT)
            .show()
    }

    override fun onPageStarted() {
        Log.d("SearchActivity", "pageLoad: woiii ngont")
        val target = target as SearchActivity
        target.loadingIndicator.visibility = View.VISIBLE
    }
    override fun onPageFinished() {
        val target = target as SearchActivity
        target.loadingIndicator.visibility = View.GONE
    }

    override fun onError(error: String?) {
        val target = target as PixelCopyCallback
        // Processing is marked FAILED and the pending-change flag is cleared, so no restart
        // follows; the message goes to a TaskRunnable posted on the activity's handler.
        target.activity.viewModel.processState.postValue(ProcessState.FAILED)
        val target2 = target.activity
        target2.isNewChanges.set(false)
        val msg = "Failed to process image"
        target2.handler.post(TaskRunnable(20, target2, msg, false))
    }


    override fun showBlocks(lineBlocks: Iterator<*>?, renderedBubbleCanvas: Canvas?) {
        val target = target as PixelCopyCallback

        Log.d("Search2Activity", "recognizeComplete: isNewChanges ${target.activity.isNewChanges.get()}")
        val target2 = target.activity
        // Changes that arrived during recognition make these results stale, so the flag is reset
        // and START is posted to rerun processing instead of translating.
        if (target2.isNewChanges.get()) {
            target2.isNewChanges.set(false)
            target2.viewModel.processState.postValue(ProcessState.START)
            return
        }
        Log.d("Search2Activity", "recognizeComplete: realtimetl start call translation")

        val blockRenderer = target2.blockRenderer
        // This single list is shared by the median sizing, the drawing and the translation
        // request.
        val mapped = IteratorUtils.toList(lineBlocks) as ArrayList<TlxBlockModel>
        blockRenderer.computeMedianSize(
            mapped,
            target.bitmap.width,
            target.bitmap.height
        )
        // A blank bitmap the size of the capture receives the drawn blocks through blockCanvas.
        val bitmapBlocks = Bitmap.createBitmap(
            target.bitmap.width,
            target.bitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val blockCanvas = Canvas(bitmapBlocks)
        DefaultDrawer.wipeExteriorAndDraw(target.bitmap, mapped, blockCanvas, false)

        val quota = target2.user.getQuota()
        // A quota of zero or less posts START, turns realtime off with a ScrollStopTask, and shows
        // a dialog whose dismissal goes to SearchScreenController. Drawing has already happened by
        // this point.
        if (quota <= 0L) {
            target2.isNewChanges.set(false)
            target2.viewModel.processState.postValue(ProcessState.START)
            if (target2.isRealtimeOn) {
                target2.isRealtimeOn = false
                target2.handler.post(ScrollStopTask(target2, 1))
            }
            val dialog: MessageDialog = MessageDialog("Quota not enough", "Upgrade to Premium to get more many features!")
            dialog.dismissHandler = SearchScreenController(target2)
            dialog.show(target2.supportFragmentManager, "dlg_quotanotneought1")
            return
        }
        // Codes 2 and 3 swap, 4 to 10 pass through, and anything else, 1 included, becomes 1; for
        // example, ENGINE_CURRENT 2 yields engine 3.
        val engine = when (Const.ENGINE_CURRENT) {
            2 -> 3
            3 -> 2
            4 -> 4
            5 -> 5
            6 -> 6
            7 -> 7
            8 -> 8
            9 -> 9
            10 -> 10
            else -> 1
        }
        // The key is chosen from the ordinal of the mapped engine code, not from ENGINE_CURRENT
        // itself.
        val apiKey = when (Ordinals.ordinalOf(engine)) {
            // Ordinals 0 and 1 share app.apiKey, 2 uses geminiKey, and each ordinal from 3 to 9
            // asks getApiKey for the ordinal plus one.
            0, 1 -> target2.app.apiKey
            2 -> target2.app.geminiKey
            3 -> target2.app.getApiKey(4)
            4 -> target2.app.getApiKey(5)
            5 -> target2.app.getApiKey(6)
            6 -> target2.app.getApiKey(7)
            7 -> target2.app.getApiKey(8)
            8 -> target2.app.getApiKey(9)
            9 -> target2.app.getApiKey(10)
            else -> ""
        }

        // The RequestBuilder carries the renderer, the canvas and the bitmap the result will be
        // drawn with, along with the same block list.
        target2.processor.translate(
            engine,
            mapped,
            target2.targetLanguage,
            RequestBuilder(target2, mapped, blockRenderer, blockCanvas, bitmapBlocks, 6),
            apiKey
        )
    }
}
