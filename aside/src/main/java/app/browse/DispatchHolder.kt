// Library internals moved out of src/main/java/app/browse/DispatchHolder.kt: nothing in the app constructs or calls them. Not built.
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import app.analytics.LogEventRunnable
import app.config.ConfigBuilder
import app.consent.ConsentState
import app.consent.Failed
import app.consent.Initial
import app.consent.Pending
import app.consent.Terminal
import app.crashlytics.BreadcrumbReceiver
import app.crashlytics.LogMessageTask
import app.crashlytics.analytics.CrashListener
import app.crashlytics.breadcrumbs.CrashHandler
import app.analytics.AnalyticsListener
import app.flow.MultiHandler
import app.flow.ValueListener
import app.flow.internal.FlowSymbols
import app.injection.InjectionListener
import app.injection.Provider
import app.measurement.ConsentStatus
import app.measurement.ConsentType
import app.measurement.MeasurementCore
import app.measurement.Reporter
import app.concurrent.ServiceCore
import app.concurrent.Session
import app.measurement.StatusListener
import app.session.SessionState
import app.session.TaskListener
import app.storage.Checks
import app.storage.FieldBag
import app.text.TextHelper
import app.values.MetadataValue
import app.wrapper.Instance
import app.wrapper.WrappedProvider
import org.json.JSONException
import org.json.JSONObject
import java.util.Collections
import java.util.EnumMap
import java.util.HashMap
import java.util.Objects
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
  /**
   * Kinds 4, 5 and 18 start with their own state, and 28 leaves target null. Every other kind gets
   * a counter starting at 0.
   */
  constructor(kind: Int) : this(kind, null) {
    when (kind) {
      4 -> {
        // The state getter and setState read and write this flow. It starts at Initial, which
        // setState treats like a failed state and replaces with any new state.
        target = ValueListener<ConsentState>(Initial)
      }
      5 -> {
        // The map starts empty. setConsentStatus and setStatus fill it, and toString writes UNSET
        // for every type still missing.
        target =
            EnumMap<ConsentType, ConsentStatus>(ConsentType::class.java)
      }
      18 -> {
        // resetSession casts target back to CallbackAdapter, so it works on a holder whose target
        // was set this way.
        target = CallbackAdapter()
      }
      // target stays null here. recordBreadcrumb treats a null target as having no receiver, and
      // setEventReceiver can fill it later.
      28 -> {
      }
      else -> {
        target = AtomicInteger(0)
      }
    }
  }

  constructor(bridge: ActionBridge, listener: MultiHandler) : this(
      9,
      listener,
  ) {
    // The listener is given this holder only after the primary constructor has stored the
    // MultiHandler as target.
    bridge.registerEventListener(AnalyticsListener(this))
  }

  /**
   * requireNonNull fails at construction rather than at first use.
   */
  constructor(instance: ServiceCore?) : this(8, Objects.requireNonNull(instance))
  /**
   * Each requireNonNull throws NullPointerException at once for a null argument, so a holder made
   * through these constructors never holds a null target.
   */
  constructor(session: Session?) : this(6, Objects.requireNonNull(session))
  /**
   * The TextView is not stored itself; target is a new TextHelper built from it.
   */
  constructor(textView: TextView) : this(24, TextHelper(textView))
  constructor(listener: TaskListener?) : this(19, Objects.requireNonNull(listener))

  /**
   * The entries are copied into a fresh EnumMap, so later setStatus calls leave the caller's map
   * untouched.
   */
  constructor(consentMap: EnumMap<ConsentType, ConsentStatus>) : this(
      5,
      EnumMap<ConsentType, ConsentStatus>(ConsentType::class.java),
  ) {
    (target as EnumMap<ConsentType, ConsentStatus>).putAll(consentMap)
  }

  @Throws(JSONException::class)
  constructor(json: JSONObject, reference: com.google.firebase.storage.g?) : this(21, null) {
    // Every field starts at a default, so a field absent from the JSON stays "" or an empty map
    // instead of null.
    val metadata = FieldBag(6)
    metadata.contentType = MetadataValue.withDefault("")
    metadata.cacheControl = MetadataValue.withDefault("")
    metadata.contentDisposition = MetadataValue.withDefault("")
    metadata.contentEncoding = MetadataValue.withDefault("")
    metadata.contentLanguage = MetadataValue.withDefault("")
    metadata.customMetadata = MetadataValue.withDefault(Collections.emptyMap<String, String>())
    target = metadata
    json.optString("generation")
    json.optString("name")
    json.optString("bucket")
    json.optString("metageneration")
    json.optString("timeCreated")
    json.optString("updated")
    json.optLong("size")
    json.optString("md5Hash")
    // Both checks are needed, because has alone accepts "metadata": null, which getJSONObject
    // would reject.
    if (json.has("metadata") && !json.isNull("metadata")) {
      val metadataJson = json.getJSONObject("metadata")
      val keys = metadataJson.keys()
      while (keys.hasNext()) {
        val key = keys.next()
        // Example: {"a":"1","b":"2"} creates the user map on key "a" and adds "b" to it, giving
        // {a=1, b=2}.
        val value = metadataJson.getString(key)
        // The default is an immutable empty map. The first key swaps in a fresh user-provided
        // HashMap, and later keys go into that same map. An empty "metadata" object keeps the
        // default.
        if (!(metadata.customMetadata as MetadataValue).userProvided) {
          metadata.customMetadata = MetadataValue.withUser(HashMap<Any?, Any?>())
        }
        ((metadata.customMetadata as MetadataValue).value as MutableMap<Any?, Any?>)[key] = value
      }
    }
    // A missing key and a JSON null both leave the field at its default "".
    val contentType = getOptionalString(json, "contentType")
    if (contentType != null) {
      // A value that is present is marked as user-provided through withUser, unlike the
      // withDefault value it replaces.
      metadata.contentType = MetadataValue.withUser(contentType)
    }
    val cacheControl = getOptionalString(json, "cacheControl")
    if (cacheControl != null) {
      metadata.cacheControl = MetadataValue.withUser(cacheControl)
    }
    val contentDisposition = getOptionalString(json, "contentDisposition")
    if (contentDisposition != null) {
      metadata.contentDisposition = MetadataValue.withUser(contentDisposition)
    }
    val contentEncoding = getOptionalString(json, "contentEncoding")
    if (contentEncoding != null) {
      metadata.contentEncoding = MetadataValue.withUser(contentEncoding)
    }
    val contentLanguage = getOptionalString(json, "contentLanguage")
    if (contentLanguage != null) {
      metadata.contentLanguage = MetadataValue.withUser(contentLanguage)
    }
  }

  /**
   * This is a snapshot: builder changes made after construction do not show, and the map rejects
   * writes.
   */
  constructor(builder: ConfigBuilder) : this(20, Collections.unmodifiableMap(HashMap(builder.values)))

  constructor(initial: Boolean) : this(17, AtomicBoolean(initial))

  /**
   * Checks.checkNotNull stops here when target was never set. The defaults written above are then
   * replaced field by field from the old bag.
   */
  fun copyState(): FieldBag {
    val state = FieldBag(6)
    state.contentType = MetadataValue.withDefault("")
    state.cacheControl = MetadataValue.withDefault("")
    state.contentDisposition = MetadataValue.withDefault("")
    state.contentEncoding = MetadataValue.withDefault("")
    state.contentLanguage = MetadataValue.withDefault("")
    state.customMetadata = MetadataValue.withDefault(Collections.emptyMap<String, String>())
    // A target of any other type fails this cast with ClassCastException before the null check
    // runs.
    val old = target as FieldBag?
    Checks.checkNotNull(old)
    // Each field is cast to MetadataValue, so an old bag holding another value type in any field
    // throws here.
    state.contentType = old!!.contentType as MetadataValue
    state.cacheControl = old.cacheControl as MetadataValue
    state.contentDisposition = old.contentDisposition as MetadataValue
    state.contentEncoding = old.contentEncoding as MetadataValue
    state.contentLanguage = old.contentLanguage as MetadataValue
    state.customMetadata = old.customMetadata as MetadataValue
    return state
  }

  /**
   * Kind 10 asks the provider again and wraps the result on each call. Every other kind returns
   * target itself.
   */
  override fun get(): Any? {
    // Example: two calls on a kind 10 holder ask the provider twice and return two separate
    // WrappedProvider objects.
    when (kind) {
      10 ->
        return WrappedProvider((target as Provider).get() as Instance)
    }
    return target
  }

  /**
   * This works only when target is a CallbackAdapter whose state is a SessionState. null is what
   * gets passed to update.
   */
  fun resetSession() {
    ((target as CallbackAdapter).state as SessionState).update(null)
  }

  val state: ConsentState?
    get() {
      val flow = target as ValueListener<*>
      // The flow stores FlowSymbols.NULL rather than null, so the sentinel is translated here.
      val nullSymbol = FlowSymbols.NULL
      // The raw value is read through ValueListener.STATE, the same accessor setState uses, so
      // both treat the sentinel alike.
      val value = ValueListener.STATE.get(flow)
      return (if (value === nullSymbol) null else value) as ConsentState?
    }

  /**
   * Compare-and-set loop: it reads the current state, works out the successor, and retries until
   * updateState accepts the pair. A concurrent change made between the read and the write is never
   * silently overwritten.
   */
  fun setState(newState: ConsentState) {
    // Example: with Pending version 2 stored, a new state of version 3 is written. With version 2
    // or 1, the stored state is written back unchanged. The loop repeats only while updateState
    // rejects the pair.
    var flow: ValueListener<*>
    var expected: Any?
    var update: Any?
    do {
      flow = target as ValueListener<*>
      update = FlowSymbols.NULL
      expected = ValueListener.STATE.get(flow)
      if (expected === update) {
        expected = null
      }
      var next = expected as ConsentState?
      // failed or uninitialized states take the new state; pending ones only a newer version
      next =
          when {
            // An empty slot, read back as null, matches no branch and throws
            // NoWhenBranchMatchedException.
            next is Failed || next == Initial -> newState
            next is Pending -> {
              // The versions must be strictly newer. An equal version keeps the pending state
              // already stored.
              if (newState.version > next.version) {
                newState
              } else {
                next
              }
            }
            // A terminal state is never replaced.
            next is Terminal -> next
            else -> throw NoWhenBranchMatchedException()
          }
      // Null is mapped back to the sentinel so the compare matches the stored value.
      if (expected == null) {
        expected = update
      }
      if (next != null) {
        update = next
      }
    } while (!flow.updateState(expected, update))
  }

  fun logAnalyticsEvent(
    mark: Int,
    eventName: String?,
    args: List<Any?>,
    isIncon: Boolean,
    isStarred: Boolean
  ) {
    val session = target as Session
    // The logger is reached through the session's core, and checkInitialized runs before any level
    // is picked.
    val logger = (session.core as MeasurementCore).logger
    MeasurementCore.checkInitialized(logger)
    val reporter: Reporter =
      when (mark - 1) {
        // Example: mark 1 picks debug, 2 the error group, 4 verbose and 5 the warn group. Mark 3
        // and any other value fall to info.
        0 -> logger.debug

        1 -> {
          // isIncon takes precedence over isStarred.
          if (isIncon) {
            logger.errorMonitored
          } else if (!isStarred) {
            logger.errorNotMonitored
          } else {
            // Example: isIncon false with isStarred true picks plain error, while both false pick
            // errorNotMonitored.
            logger.error
          }
        }

        3 -> logger.verbose

        4 -> {
          if (isIncon) {
            logger.warnMonitored
          } else if (!isStarred) {
            logger.warnNotMonitored
          } else {
            logger.warn
          }
        }

        else -> logger.info
      }
    // One to three args pick the matching overload; note that logOne takes the arg before the
    // name. With zero or more than three args, only the event name is logged.
    when (args.size) {
      // Example: args [5] calls logOne(5, eventName), while four args log only eventName.
      1 -> reporter.logOne(args[0], eventName)
      2 -> reporter.logTwo(eventName, args[0], args[1])
      3 -> reporter.logThree(eventName, args[0], args[1], args[2])
      else -> reporter.log(eventName)
    }
  }

  fun setConsentStatus(type: ConsentType, status: Int) {
    // Both -20 and 0 map to API. Any value not listed maps to UNSET.
    val consentStatus =
        when (status) {
          -30 -> {
            // Example: status 10 or -5 matches no case and is stored as UNSET, overwriting any
            // earlier status for that type.
            ConsentStatus.TCF
          }
          -20 -> {
            ConsentStatus.API
          }
          -10 -> {
            ConsentStatus.MANIFEST
          }
          0 -> {
            ConsentStatus.API
          }
          30 -> {
            ConsentStatus.INITIALIZATION
          }
          else -> {
            ConsentStatus.UNSET
          }
        }
    (target as EnumMap<ConsentType, ConsentStatus>)[type] = consentStatus
  }

  /**
   * Unlike setConsentStatus, the status is stored as given with no mapping, replacing any earlier
   * value for the type.
   */
  fun setStatus(type: ConsentType, status: ConsentStatus) {
    (target as EnumMap<ConsentType, ConsentStatus>)[type] = status
  }

  /**
   * Kind 5 renders "1" followed by one status code per ConsentType in enum order. Types never set
   * still add UNSET's code, so every type always has a position.
   */
  override fun toString(): String {
    return when (kind) {
      5 -> {
        // Example: with three types of which only the second has been set, the result is "1", then
        // UNSET's code, the second type's code, and UNSET's code again.
        val builder = StringBuilder("1")
        for (type in ConsentType.values()) {
          // ConsentType.values() gives declaration order, so positions do not depend on the order
          // in which types were put into the map.
          var status: ConsentStatus? =
              (target as EnumMap<ConsentType, ConsentStatus>)[type]
          if (status == null) {
            status = ConsentStatus.UNSET
          }
          builder.append(status.code)
        }
        builder.toString()
      }
      else -> super.toString()
    }
  }


  override fun logEvent(appId: String?, name: String?, params: Bundle?) {
    // A null or empty appId drops the event. The error is logged only if a core exists.
    val empty = TextUtils.isEmpty(appId)
    // The cast runs before the appId check, so a holder of another kind throws ClassCastException
    // even for an empty appId.
    val serviceCore = target as ServiceCore
    if (empty) {
      val core = serviceCore.core
      if (core != null) {
        val logger = core.logger
        MeasurementCore.checkInitialized(logger)
        logger.error.logOne(name, "AppId not known when logging event")
      }
      return
    }
    // Valid events are logged later on the scheduler, not on the caller's thread.
    serviceCore.scheduler().post(LogEventRunnable(this, appId, name, params))
  }

  override fun setEventReceiver(eventReceiver: BreadcrumbReceiver) {
    // Until a receiver is set, recordBreadcrumb does nothing.
    target = eventReceiver
    // Level 3 is Log.DEBUG.
    if (Log.isLoggable("FirebaseCrashlytics", 3)) {
      Log.d(
            "FirebaseCrashlytics",
            "Registered Firebase Analytics event receiver for breadcrumbs",
            null,
      )
    }
  }

  override fun recordBreadcrumb(params: Bundle, name: String) {
    // This cast accepts only null or a BreadcrumbReceiver; a target of any other type throws here.
    val eventReceiver = target as BreadcrumbReceiver?

    if (eventReceiver != null) {
      try {
        // The message is "$A$:" followed by JSON, stamped with milliseconds since the core's start
        // time. If serialization fails, the breadcrumb is dropped with a warning.
        val message = "\$A\$:" + bundleToJson(params, name)
        val core = eventReceiver.core
        // Example: with a start time of 1,000 ms and a current time of 4,500 ms, the breadcrumb is
        // stamped 3,500.
        val elapsed = System.currentTimeMillis() - core.startTime
        // The write is handed to the core's common worker through submit, not done on this thread.
        core.workers.common.submit(LogMessageTask(core, elapsed, message, 0))
      } catch (ex: JSONException) {
        // Only JSONException is caught here. Any other exception from building or submitting the
        // message leaves this method.
        Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null)
      }
    }
  }

  companion object {
    @JvmStatic
    fun wrap(instance: Any?): DispatchHolder {
      // Null is rejected here, before a kind 14 holder could exist with no target.
      if (instance == null) {
        throw NullPointerException("instance cannot be null")
      }
      return DispatchHolder(14, instance)
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun getOptionalString(
        json: JSONObject,
        key: String
    ): String? {
      // Returns null both for a missing key and for a JSON null.
      return if (json.has(key) && !json.isNull(key)) {
        // Example: {"a":"x"} gives "x" for "a". It gives null for a missing "b", and also for
        // "a":null.
        json.getString(key)
      } else null
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun bundleToJson(params: Bundle, name: String): String {
      // Example: the name "open" with a Bundle {id=5} gives {"name":"open","parameters":{"id":5}}.
      // A NaN or infinite double makes put throw JSONException.
      val json = JSONObject()
      val paramJson = JSONObject()
      for (key in params.keySet()) {
        // Bundle keys are unique, so each entry appears exactly once under its own key.
        paramJson.put(key, params[key])
      }

      // name and parameters are added at the top level after the loop, so a Bundle key called
      // "name" stays inside parameters.
      json.put("name", name)
      json.put("parameters", paramJson)
      return json.toString()
    }
  }
