// Library internals moved out of src/main/java/translate/RequestBuilder.kt: nothing in the app constructs or calls them. Not built.
import app.di.ScopedProviderFactory
import app.flow.MultiHandler
import app.flow.SourceCollector
import app.flow2.Unset
import backend.BackendLookup
import provide.ValueProvider
import scheduling.TaskScheduler
import storage.EventStorage
import store.model.SnapshotVersion
import sync.SyncGuard
import ui.CachedProvider
import work.WorkScheduler
import android.util.Base64
import java.util.concurrent.Executor
import app.drawer.Headers
import http.HttpMethod
import http.RequestBody
import net.HttpUrl
import net.RealCall
import url.UrlParser
    /**
     * Leaves method and headers unset; addHeader and removeHeader cast third and throw until
     * headers are assigned.
     */
    constructor(flag: Boolean) : this(9)

    /**
     * Kind 3 stores every slot as passed; any of them may be null and none is checked.
     */
    constructor(
        snapshotVersion: SnapshotVersion?,
        targetChanges: Map<*, *>?,
        targetMismatches: Map<*, *>?,
        documentUpdates: Map<*, *>?,
        resolvedLimboDocuments: Set<*>?
    ) : this(3) {
        // The version goes in second and target changes in first; toString for kind 3 reads the
        // slots in this order.
        second = snapshotVersion
        first = targetChanges
        third = targetMismatches
        fourth = documentUpdates
        fifth = resolvedLimboDocuments
    }

    /**
     * General form: the five slots are stored as given under any kind, so maps or lists passed in
     * are shared with the caller, not copied.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
        fifth: Any?,
        kind: Int
    ) : this(kind) {
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
    }


    /**
     * Kind 1 keeps the certificates list as passed; only the kind 1 toString branch casts its
     * entries to lists of byte arrays, so a wrong shape throws there, not here.
     */
    constructor(providerAuthority: String, providerPackage: String, query: String?, certificates: List<*>) : this(1) {
        first = providerAuthority
        second = providerPackage
        third = query
        fourth = certificates
        // Joins the three parts with dashes, e.g. "a", "b", "q" gives "a-b-q"; a null query gives
        // "a-b-null".
        fifth = "$providerAuthority-$providerPackage-$query"
    }

    /**
     * set later casts first to LinkedHashMap; that holds for kind 7 because toMutableMap returns a
     * LinkedHashMap.
     */
    constructor(initialState: Map<String, Any?>) : this(7) {
        // Copies the initial state so that set never writes into the caller's map.
        first = initialState.toMutableMap()
        // third and fourth start empty, so set only stores into first and reaches no collector
        // until entries are put under that key.
        second = LinkedHashMap<Any?, Any?>()
        third = LinkedHashMap<Any?, Any?>()
        fourth = LinkedHashMap<Any?, Any?>()
        fifth = androidx.activity.d_2(1, this)
    }
    /**
     * Under kind 7 third is a LinkedHashMap, so this cast fails there as well; only the
     * no-argument constructor stores Headers.
     */
    fun addHeader(name: String, value: String) {
        (third as Headers).add(name, value)
    }

    fun removeHeader(name: String) {
        (third as Headers).remove(name)
    }

    /**
     * Stores the value, then pushes it to any collector registered under the same key in third and
     * fourth.
     */
    fun set(value: Any?, key: String) {
        (first as LinkedHashMap<Any?, Any?>)[key] = value
        // A key with no entry in third gives null and is skipped; an entry that is found must also
        // be a MultiHandler, or the update cast throws.
        val collector = (third as LinkedHashMap<*, *>)[key] as SourceCollector?
        // null values are published as the placeholder
        val nullMarker = Unset.NULL
        // Both lookups receive the same value, so a key present in third and fourth is pushed
        // twice, third's collector first.
        if (collector != null) {
            (collector as MultiHandler).update(null, value ?: nullMarker)
        }
        val otherCollector = (fourth as LinkedHashMap<*, *>)[key] as SourceCollector?
        if (otherCollector != null) {
            (otherCollector as MultiHandler).update(null, value ?: nullMarker)
        }
    }

    /**
     * Resolves every provider on each call, so each call builds a new TaskScheduler.
     */
    override fun get(): Any {
        // Slots are resolved in order, first to fifth. A slot holding the wrong provider type
        // throws after the earlier providers have already been called, and no scheduler is built.
        val executor = (first as ValueProvider<*>).get() as Executor?
        val backends = (second as ValueProvider<*>).get() as BackendLookup?
        val workScheduler = (third as CachedProvider<*>).get() as WorkScheduler?
        val eventStorage = (fourth as ValueProvider<*>).get() as EventStorage?
        val syncGuard = (fifth as ValueProvider<*>).get() as SyncGuard?
        return TaskScheduler(executor, backends, workScheduler, eventStorage, syncGuard)
    }

    // Branches of toString()'s when (kind):
            3 -> return "RemoteEvent{" + "snapshotVersion=" + second + ", targetChanges=" + first + ", targetMismatches=" + third + ", documentUpdates=" + fourth + ", resolvedLimboDocuments=" + fifth + "}"

            1 -> {
                val builder = StringBuilder()
                builder.append(("FontRequest {mProviderAuthority: " + first + ", mProviderPackage: " + second) + ", mQuery: " + third + ", mCertificates:")
                var i = 0
                while (true) {
                    // Each certificate entry is a list of byte arrays, each printed as quoted
                    // Base64 with flag 0, which is Base64.DEFAULT.
                    val p = fourth as List<*>
                    if (i >= p.size) {
                        break
                    }
                    builder.append(" [")
                    val list = p[i] as List<*>
                    for (j in list.indices) {
                        builder.append(" \"")
                        // Base64.DEFAULT wraps long output and ends with a newline, so each quoted
                        // value carries line breaks.
                        builder.append(Base64.encodeToString(list[j] as ByteArray?, 0))
                        builder.append("\"")
                    }
                    builder.append(" ]")
                    i++
                }
                // For example, one entry holding one array prints mCertificates: [ "…"
                // ]}mCertificatesArray: 0, and an empty list prints
                // mCertificates:}mCertificatesArray: 0. The trailing count is a fixed 0.
                return builder.append("}mCertificatesArray: 0").toString()
            }


    // Kind 9 (OkHttp Request.Builder) members; Translator now uses okhttp3.Request.Builder:
    /**
     * Defaults the method to GET and starts an empty header set.
     */
    constructor() : this(9) {
        // setMethod replaces this default; url must still be called before build.
        second = "GET"
        third = Headers(4)
    }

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
        // All three checks run before any assignment, so a rejected call leaves the previous
        // method and body untouched. An empty method fails the first check even when a body is
        // passed.
        require(body == null || HttpMethod.permitsRequestBody(method)) { "method $method must not have a request body." }
        require(body != null || !HttpMethod.requiresRequestBody(method)) { "method $method must have a request body." }
        second = method
        fourth = body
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

        // The message shows the rewritten URL, so a bad "wss:" input is reported in its "https:"
        // form.
        if (parsed == null) throw IllegalArgumentException("unexpected url: $finalUrl")
        // first changes only after a successful parse, so a rejected call keeps any URL set
        // earlier and build still passes its check.
        first = parsed
    }
