/*
 * Carries a translation request's context through asynchronous callbacks, serving both as an
 * OkHttp Callback for a single-text request and as a TranslationCallback for block overlays. The
 * constructors fill five untyped slots with different meanings, so each method casts the slots
 * according to the constructor that built the instance. For a text request, a network error, a
 * non-success status and an unparseable body all fall back to translateTextDeepl with the same
 * text and languages. Only a parsed reply is handed to the StringCallback directly. For overlays,
 * onTranslated draws the translated blocks and onError handles the failure, each branching on kind
 * 4 versus every other kind.
 */
package translate

import app.translate.TranslationCallback
import app.drawer.DefaultDrawer
import app.concurrent.TaskRunnable
import app.flow.MultiHandler
import app.translate.StringCallback
import callbacks.SyncCallback
import com.dorterio.mangatranslator.ui.web.Search3Activity
import com.dorterio.mangatranslator.util.Const
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import app.search.ProcessState
import app.search.QuotaErrorCallback
import com.google.firebase.firestore.FieldValue
import com.dorterio.mangatranslator.model.tlx.TlxBlockModel
import tlx.TlxHelper
import com.google.android.gms.tasks.TaskExecutors
import app.common.ClickAction
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import java.io.IOException
import java.util.regex.Pattern

// [kind] selects which role this instance plays; the five slots hold that role's values.
class RequestBuilder : TranslationCallback, Callback {
    /**
     * Kinds: 8 the reply of the free single-text request (OkHttp callback, MultiHandler.translateText);
     * 4 an overlay pass (TlxHelper); 6 the real-time browser (Search3Activity).
     */
    val kind: Int
    /**
     * Slot meanings for the text request are text, source language, target language and callback,
     * with the MultiHandler in fifth. For overlays they are drawer, canvas, block list and bitmap,
     * with the owner in fifth.
     */
    var first: Any? = null
    var second: Any? = null
    var third: Any? = null
    var fourth: Any? = null
    var fifth: Any? = null

    /*region all constructor*/
    constructor(kind: Int) {
        this.kind = kind
    }

    constructor(
        translator: MultiHandler?,
        text: String?,
        sourceLanguage: String?,
        targetLanguage: String?,
        callback: StringCallback?
    ) : this(8) {
        fifth = translator
        first = text
        second = sourceLanguage
        third = targetLanguage
        fourth = callback
    }

    /**
     * The owner must match kind, because the callbacks cast fifth to TlxHelper for kind 4 and to
     * Search3Activity for any other kind.
     */
    constructor(
        owner: Any?,
        blocks: ArrayList<*>?,
        drawer: DefaultDrawer?,
        canvas: Canvas?,
        bitmap: Bitmap?,
        kind: Int,
    ) : this(kind) {
        fifth = owner
        third = blocks
        first = drawer
        second = canvas
        fourth = bitmap
    }
    /*endregion*/

    override fun onTranslated(i: Int, map: HashMap<String, String>) {
        when (kind) {
            4 -> {
                val iterator = (third as ArrayList<*>).iterator()
                val pipeline = fifth as TlxHelper
                pipeline.drawBlocks(iterator, map, first as DefaultDrawer?, second as Canvas?)
                pipeline.preview.setImage(fourth as Bitmap?)
                return
            }
            else -> {
                val engine = Const.ENGINE_CURRENT
                // Quota is counted only when ENGINE_CURRENT is 3 or below; higher values go
                // straight to the one-time check.
                val premium = if (engine > 3) 1 else 0
                val activity = fifth as Search3Activity
                if (premium == 0) {
                    // Deduct one quota unit each time the running count reaches the limit
                    val total = activity.oneTimeTl + i
                    activity.oneTimeTl = total
                    val limit = activity.maxCharacter
                    // Example: limit 500, count 450, i 80 gives a total of 530 and reaches the
                    // limit. The count resets to 0, and the 30 over the limit is not carried
                    // forward.
                    if (total >= limit) {
                        activity.oneTimeTl = 0L
                        // FieldValue.increment applies the decrement on the server, so it does not
                        // depend on a previously read quota value. Success is handled on the main
                        // thread and failure by QuotaErrorCallback.
                        val task = activity.firestore.collection("users").document(activity.user.uid).update("quota", FieldValue.increment(-1L))
                        val listener = SyncCallback(3, activity)
                        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener)
                        task.addOnFailureListener(QuotaErrorCallback(0, activity))
                    }
                }
                Log.d("Search2Activity", "recognizeComplete: isNewChanges from oneTime tl " + activity.isOneTimeRunning.get())
                // A pending one-time pass clears its flag and returns the state to START without
                // drawing. Otherwise the blocks are drawn and COMPLETE is posted.
                if (activity.isOneTimeRunning.get()) {
                    activity.isOneTimeRunning.set(false)
                    activity.viewModel.processState.postValue(ProcessState.START)
                } else {
                    val iterator = (third as ArrayList<TlxBlockModel>).iterator()
                    val canvas = second as Canvas?
                    activity.drawTranslatedBlocks(iterator, map, first as DefaultDrawer?, canvas)
                    activity.handler.post(ClickAction(3, this))
                    activity.viewModel.processState.postValue(ProcessState.COMPLETE)
                }
                return
            }
        }
    }

    /**
     * The same text, languages and callback are passed to the fallback translator.
     */
    override fun onFailure(call: Call, e: IOException) {
        val callback = fourth as StringCallback?
        val text = first as String?
        val source = second as String?
        (fifth as MultiHandler).translateTextDeepl(text, source, third as String?, callback)
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        val successful = response.isSuccessful
        val callback = fourth as StringCallback?
        val targetLanguage = third as String?
        if (!successful) {
            Log.d("ApiTranslate", "onResponse: api Code: " + response.code + " " + response.message)
            val translator = fifth as MultiHandler
            val source = second as String?
            translator.translateTextDeepl(first as String?, source, targetLanguage, callback)
            return
        }
        val s = response.body!!.string()
        var str: String
        val builder = StringBuilder()
        try {
            // Each inner entry's element 0 is one translated fragment, appended in order. For
            // example, [[["Hi"],[" there"]],null] yields "Hi there".
            val array = JSONArray(s)
            var i = 0
            while (i < array.length()) {
                // The fragment arrays end at the first entry that is not an array (null here).
                if (array.optJSONArray(i) == null)
                    break
                val jsonArray = array.getJSONArray(i)
                var j = 0
                while (j < jsonArray.length()) {
                    str = jsonArray.getJSONArray(j).getString(0)
                    Log.d("ApiTranslate", "onResponse: str result : $str")
                    builder.append(str)
                    j++
                }
                i++
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // An answer that is not the expected nested arrays goes to the same fallback as a
            // failed request, not to the callback as a translation.
            (fifth as MultiHandler).translateTextDeepl(first as String?, second as String?, targetLanguage, callback)
            return
        }
        Log.d("ApiTranslate", "onResponse: real result: $builder")
        var builders = builder.toString()
        // targetLanguage is asserted non-null here, and the comparison ignores case, so "ZH"
        // matches as well.
        if (targetLanguage!!.equals("ja", ignoreCase = true) || targetLanguage.equals("zh", ignoreCase = true) || targetLanguage.equals("zh-TW", ignoreCase = true))
            builders = Pattern.compile("").split(builders).joinToString(" ")
        // callback is asserted non-null; this is the only place this class delivers a translated
        // string itself.
        callback!!.onMessage(builders)
    }

    override fun onError(message: String?) {
        // Kind 4 puts the saved bitmap back into the preview. Other kinds post a TaskRunnable
        // carrying the message to the activity's handler.
        when (kind) {
            4 -> {
                (fifth as TlxHelper).preview.setImage(fourth as Bitmap?)
                return
            }

            else -> {
                val activity = fifth as Search3Activity
                activity.handler.post(TaskRunnable(20, activity, message, false))
                return
            }
        }
    }
}
