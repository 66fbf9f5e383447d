package translate

import app.translate.TranslationCallback
import app.drawer.DefaultDrawer
import app.drawer.Headers
import app.concurrent.TaskRunnable
import app.flow.Translator
import app.translate.StringCallback
import callbacks.SyncCallback
import com.dorterio.mangatranslator.ui.web.Search3Activity
import com.dorterio.mangatranslator.util.Const
import engine.EngineConfig
import http.HttpMethod
import http.RequestBody
import net.HttpCallback
import net.HttpUrl
import net.RealCall
import net.Response
import app.search.ProcessState
import app.search.QuotaErrorCallback
import quota.QuotaRecord
import render.RenderPipeline
import tasks.QueryExecutor
import ui.ClickAction
import url.UrlParser
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import java.io.IOException
import java.util.regex.Pattern

// [kind] selects which role this instance plays; the five slots hold that role's values.
class RequestBuilder : TranslationCallback, HttpCallback {
    /**
     * Kinds seen here: 9 HTTP request, 3 remote event, 8 translation callback, 1 font request, 7
     * state holder, 4 render callback.
     */
    val kind: Int
    var first: Any? = null
    var second: Any? = null
    var third: Any? = null
    var fourth: Any? = null
    var fifth: Any? = null

    /*region all constructor*/
    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Defaults the method to GET and starts an empty header set.
     */
    constructor() : this(9) {
        second = "GET"
        third = Headers(4)
    }

    constructor(
        translator: Translator?,
        text: String?,
        sourceLanguage: String?,
        targetLanguage: String?,
        callback: StringCallback?
    ) : this(8) {
        // onResponse and onFailure read text, languages, callback and translator from these slots.
        fifth = translator
        first = text
        second = sourceLanguage
        third = targetLanguage
        fourth = callback
    }

    constructor(
        owner: Any?,
        blocks: ArrayList<*>?,
        drawer: DefaultDrawer?,
        canvas: Canvas?,
        bitmap: Bitmap?,
        kind: Int,
    ) : this(kind) {
        // onComplete and onError for kind 4 read the pipeline from fifth and the bitmap from
        // fourth.
        fifth = owner
        third = blocks
        first = drawer
        second = canvas
        fourth = bitmap
    }
    /*endregion*/

    /**
     * Creates the request call; the URL must have been set.
     */
    fun build(): RealCall {
        // Throws if url was never called, since first holds the parsed URL.
        if (first as HttpUrl? == null) throw IllegalStateException("url == null")
        return RealCall(
            this
        )
    }

    fun setMethod(method: String?, body: RequestBody?) {
        // A body is rejected for methods that do not permit one and required for methods that need
        // one.
        require(!method.isNullOrEmpty()) { "method == null || method.length() == 0" }
        require(body == null || HttpMethod.permitsRequestBody(method)) { "method $method must not have a request body." }
        require(body != null || !HttpMethod.requiresRequestBody(method)) { "method $method must have a request body." }
        second = method
        fourth = body
    }

    override fun onComplete(i: Int, map: HashMap<*, *>) {
        when (kind) {
            4 -> {
                val iterator = (third as ArrayList<*>).iterator()
                val pipeline = fifth as RenderPipeline
                pipeline.drawBlocks(iterator, map, first as DefaultDrawer?, second as Canvas?)
                pipeline.preview.setImage(fourth as Bitmap?)
                return
            }
            else -> {
                val engine = Const.ENGINE_CURRENT
                val engineMode = EngineConfig.mode
                // Engines above 3 skip character counting and quota deduction.
                val premium = if (engine > 3) 1 else 0
                val activity = fifth as Search3Activity
                if (premium == 0) {
                    // Deduct one quota unit each time the running count reaches the limit
                    val total = activity.oneTimeTl + i
                    activity.oneTimeTl = total
                    val limit = activity.maxCharacter
                    // With limit 100, a count of 80 plus 30 gives 110: one unit is deducted and
                    // the count restarts at 0, not 10.
                    if (total >= limit) {
                        val units = total / limit
                        activity.oneTimeTl = 0L
                        val task = activity.firestore.collection("users").document(activity.user.uid).update(QuotaRecord(-1L), "quota")
                        val listener = SyncCallback(3, activity)
                        task.addSuccessListener(QueryExecutor.MAIN, listener)
                        task.addFailureListener(QuotaErrorCallback(0, activity))
                    }
                }
                Log.d("Search2Activity", "recognizeComplete: isNewChanges from oneTime tl " + activity.isOneTimeRunning.get())
                // A one-time run only clears the flag and restarts processing, without drawing the
                // result.
                if (activity.isOneTimeRunning.get()) {
                    activity.isOneTimeRunning.set(false)
                    activity.viewModel.state.postValue(ProcessState.START)
                } else {
                    val iterator = (third as ArrayList<*>).iterator()
                    val canvas = second as Canvas?
                    activity.drawTranslatedBlocks(iterator, map, first as DefaultDrawer?, canvas)
                    activity.handler.post(ClickAction(3, this))
                    activity.viewModel.state.postValue(ProcessState.COMPLETE)
                }
                return
            }
        }
    }

    /**
     * On a network error the same text and languages are sent through translateTextDeepl instead.
     */
    override fun onFailure(e: IOException) {
        val callback = fourth as StringCallback?
        val text = first as String?
        val source = second as String?
        (fifth as Translator).translateTextDeepl(text, source, third as String?, callback)
    }

    fun url(url: String?) {
        if (url == null) throw IllegalArgumentException("url == null")
        // Silently replace web socket URLs with HTTP URLs.
        val finalUrl: String = if (!url.regionMatches(0, "ws:", 0, 3, ignoreCase = true)) {
            if (!url.regionMatches(0, "wss:", 0, 4, ignoreCase = true)) {
                url
            } else {
                "https:" + url.substring(4)
            }
        } else {
            "http:" + url.substring(3)
        }
        val parser = UrlParser(1)
        // Only a parse result of 1 is accepted; anything else ends in an unexpected url error.
        val parsed = if (parser.parse(null, finalUrl) == 1) parser.build() else null

        if (parsed == null) throw IllegalArgumentException("unexpected url: $finalUrl")
        first = parsed
    }

    @Throws(IOException::class)
    override fun onResponse(response: Response) {
        val successful = response.isSuccessful()
        val callback = fourth as StringCallback?
        val targetLanguage = third as String?
        if (!successful) {
            Log.d("ApiTranslate", "onResponse: api Code: " + response.code + " " + response.message)
            val translator = fifth as Translator
            val source = second as String?
            translator.translateTextDeepl(first as String?, source, targetLanguage, callback)
            return
        }
        val s = response.body.string()
        var str: String
        val builder = StringBuilder()
        try {
            // Expects nested arrays; the first string of each inner entry is a translated
            // fragment, appended in order.
            val array = JSONArray(s)
            var i = 0
            while (i < array.length()) {
                if (array.getJSONArray(i) == null)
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
        }
        Log.d("ApiTranslate", "onResponse: real result: $builder")
        var builders = builder.toString()
        // For ja, zh and zh-TW a space is placed between every character, e.g. "abc" becomes "a b
        // c".
        if (targetLanguage!!.equals("ja", ignoreCase = true) || targetLanguage.equals("zh", ignoreCase = true) || targetLanguage.equals("zh-TW", ignoreCase = true))
            builders = Pattern.compile("").split(builders).joinToString(" ")
        // Both the callback and the target language must be non-null here.
        callback!!.onResult(builders)
    }

    /**
     * Kind 4 shows the original bitmap; other kinds post the message to the activity's handler.
     */
    override fun onError(message: String?) {
        when (kind) {
            4 -> {
                (fifth as RenderPipeline).preview.setImage(fourth as Bitmap?)
                return
            }

            else -> {
                val activity = fifth as Search3Activity
                activity.handler.post(TaskRunnable(20, activity, message, false))
                return
            }
        }
    }

    override fun toString(): String {
        when (kind) {
            else -> return super.toString()
        }
    }
}
