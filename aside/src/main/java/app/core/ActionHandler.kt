// Library internals moved out of src/main/java/app/core/ActionHandler.kt: nothing in the app constructs or calls them. Not built.
import android.content.Context
import android.graphics.ImageDecoder
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import api.ApiSettings
import bitmap.BitmapRecycler
import cache.KeyCache
import cache.ServiceOwner
import app.flow2.CoroutineScopeImpl
import com.google.android.gms.internal.measurement.Q_2
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService
import common.Checks
import common.TelemetryOptions
import continuation.ContinuationBase
import coroutine.SuspendState
import decode.DecoderCompat
import decode.HeaderListener
import digest.DigestFactory
import engine.CachedResource
import enums.EnumSupport
import factory.PoolFactory
import app.flow.CallbackContinuation
import app.flow.FlowCollector
import app.flow.SuspendSource
import flow.Translator
import app.flow.ValueListener
import fn.SuspendBlock
import hook.LifecycleHook
import image.BitmapFileEncoder
import image.DrawableResult
import image.ImageEncoder
import image.IndexedBuffer
import image.PooledBitmap
import installations.InstallationEntry
import lang.UnitValue
import load.CacheKey
import load.DecodeOptions
import load.FileEncoder
import app.concurrent.Constants
import app.concurrent.LogArgument
import app.concurrent.LogMessage
import app.concurrent.MainThreadTaskHost
import app.concurrent.MeasurementManager
import app.concurrent.RetryTask
import app.concurrent.Session
import app.concurrent.Trigger
import app.concurrent.TriggerRegistrar
import app.concurrent.UriSourceStore
import org.json.JSONException
import org.json.JSONObject
import platform.AppHandle
import pool.ObjectPool
import scope.ScopeOwner
import support.Config
import support.CoroutineResults
import support.Initializer
import telemetry.TelemetryClient
import util.ArgChecks
import util.ExceptionStream
import util.HexChars
import view.InsetsDispatcher
import view.InsetsListener
import view.WindowInsetsValues
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicLong
    /**
     * Each constructor fixes type and decides what owner and payload hold. The methods below cast
     * owner and payload to the classes stored by one particular constructor, so calling a method
     * on an instance built by another constructor ends in a ClassCastException.
     */
    constructor(type: Int) {
        // Type 1 sets up the 1000-entry cache and pool used by computeDigest. Type 11 leaves
        // payload and owner null. Every other type sets up the lock map and spare-lock pool that
        // releaseLock works on.
        this.type = type
        when (type) {
            1 -> {
                // computeDigest reads and writes this cache only while synchronized on the cache
                // object itself, keyed by CacheKey and holding the hex strings.
                payload = KeyCache(1000L)
                // computeDigest acquires a DigestHolder from this pool for each cache miss and
                // releases it in a finally block.
                owner = PoolFactory.create(10, DigestFactory(4))
            }

            11 -> {
            }

            else -> {
                // Maps each safeKey to its WriteLock. releaseLock reads and changes this map only
                // while holding this instance's lock.
                payload = HashMap<String, WriteLock>()
                // releaseLock offers locks whose last interested thread has released them into
                // this pool's queue, which it keeps at 10 or fewer.
                owner = LockPool(0)
            }
        }
    }

    constructor(context: Context) {
        type = 12
        // Type 12 keeps a counter starting at -1 next to its telemetry client.
        owner = AtomicLong(-1L)
        // The options carry the "mlkit:vision" tag into the client built on the next line.
        val options = TelemetryOptions("mlkit:vision")
        payload = TelemetryClient(context, TelemetryClient.API, options, ApiSettings.DEFAULT)
    }

    constructor(model: MultiHolder) {
        type = 7
        owner = Config()
        payload = model
        // Initialization runs each time this constructor runs, after the model is already stored
        // in payload.
        Initializer.initialize()
    }

    constructor(host: MainThreadTaskHost?) {
        type = 22
        // A null host throws NullPointerException before owner is assigned, so a type 22 instance
        // never holds a null owner.
        Objects.requireNonNull(host)
        owner = host
    }

    constructor(registrar: TriggerRegistrar?, trigger: Trigger?) {
        type = 21
        // The trigger is stored before the registrar check and is not checked itself.
        // onRegistrationError and flushUriSources later cast it back to Trigger.
        payload = trigger
        Objects.requireNonNull(registrar)
        // owner holds the registrar that onRegistrationError and flushUriSources reach the
        // measurement manager through.
        owner = registrar
    }

    constructor(session: Session?, value: String?) {
        type = 20
        // The string is stored as given, and may be null. Only the session is checked.
        payload = value
        Objects.requireNonNull(session)
        owner = session
    }

    constructor(service: AppMeasurementDynamiteService?, client: Q_2?) {
        type = 23
        Objects.requireNonNull(service)
        owner = service
        // The client goes into payload unchecked. Only the service is required to be non-null.
        payload = client
    }

    constructor(continuation: ScopeOwner?) {
        type = 25
        // payload starts as an empty map and owner keeps the given ScopeOwner, which may be null.
        payload = HashMap<Any?, Any?>()
        owner = continuation
    }

    constructor(app: AppHandle?) {
        type = 8
        // payload starts null. persistedFile reads null as "path not resolved yet" and fills it in
        // on first access. persistedInstallationEntry and writePersistedInstallation both go
        // through that getter.
        owner = app
    }

    constructor(n: ResultHolder, emitter: Translator?) {
        type = 24
        // owner holds the emitter. The handler is registered with n before payload is set.
        owner = emitter
        // Registering with n ties this handler to n's lifecycle. payload starts as an empty set.
        n.register(LifecycleHook(this))
        payload = HashSet<Any?>()
    }

    constructor(n: androidx.viewpager.widget.l_2?) {
        type = 26
        owner = n
        // The Rect is created once here and reused by every onApplyWindowInsets call.
        payload = Rect()
    }

    constructor(n: ServiceOwner?, b2: Executor?, b3: ScheduledExecutorService?) {
        type = 27
        // n is only checked and not stored. The plain executor goes in payload and the scheduled
        // one in owner.
        Checks.checkNotNull(n)
        payload = b2
        owner = b3
    }

    override fun getSourceType(options: DecodeOptions): Int {
        // The result is 2 for every options value.
        return 2
    }

    override fun onDecodeComplete(pool: BitmapRecycler, bitmap: Bitmap?) {
        // owner must be an ExceptionStream. Its recorded exception decides whether the decode
        // stands.
        val exception = (owner as ExceptionStream).exception
        // A recorded stream exception aborts the decode. Any bitmap already produced is returned
        // to the pool first, so it is not lost.
        if (exception != null) {
            if (bitmap != null) {
                pool.put(bitmap)
            }
            throw exception
        }
    }

    override fun onObtainBounds() {
        // payload must be an IndexedBuffer. Its own monitor is used as the lock, not this
        // instance.
        val th = payload as IndexedBuffer
        synchronized(th) {
            // Under the buffer's lock, the mark limit is widened to the whole buffer.
            th.markLimit = th.buffer.size
        }
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsValues): WindowInsetsValues {
        // If the pager's own handling consumed the insets, children are not dispatched to.
        val applied = InsetsDispatcher.applyInsets(view, insets)
        if (applied.impl.isConsumed()) {
            return applied
        }
        // The four sums start from the insets after the pager's own handling, so no child can end
        // up with a larger value than the pager.
        val inset = applied.left()
        // This Rect is reused on every pass, starting from the pager's insets.
        val sum = payload as Rect
        sum.left = inset
        sum.top = applied.top()
        sum.right = applied.right()
        sum.bottom = applied.bottom()
        val pager: ViewGroup = owner as androidx.viewpager.widget.l_2
        var j = 0
        // The child count is read once before the loop, and every child gets the same applied
        // insets, not what an earlier child returned.
        val count = pager.childCount
        // Each side ends as the smallest value any child left unconsumed. For example, with a
        // pager top of 48 and children returning 48 and 0, the result has top 0.
        while (j < count) {
            val childInsets = InsetsDispatcher.dispatchInsets(pager.getChildAt(j), applied)
            sum.left = Math.min(childInsets.left(), sum.left)
            sum.top = Math.min(childInsets.top(), sum.top)
            sum.right = Math.min(childInsets.right(), sum.right)
            sum.bottom = Math.min(childInsets.bottom(), sum.bottom)
            j++
        }
        // The returned insets keep everything else from applied. Only the four side values are
        // replaced with the minimums.
        return applied.replaceInsets(sum.left, sum.top, sum.right, sum.bottom)
    }

    override fun encode(data: Any, file: File, options: DecodeOptions): Boolean {
        // data must be a CachedResource holding a BitmapDrawable. Anything else fails the casts
        // before any encoding starts.
        val bm = ((data as CachedResource<*>).get() as BitmapDrawable).bitmap
        val pool = payload as BitmapRecycler
        // The bitmap is wrapped with the pool before encoding, so the encoder receives a pooled
        // bitmap.
        val decodedImage = PooledBitmap(pool, bm)
        // The encoder's boolean is returned unchanged as the outcome of encode.
        return (owner as BitmapFileEncoder).encode(decodedImage, file, options)
    }

    val persistedFile: File
        get() {
            // The path is resolved once under this instance's lock and then cached in payload.
            if (payload as File? == null) {
                // The null check is repeated inside the lock so that two threads racing past the
                // first check still build and store the path only once.
                synchronized(this) {
                    if (payload as File? == null) {
                        // The name is "PersistedInstallation." followed by the app's persistence
                        // key and ".json", so each persistence key gets its own file.
                        val persistedInstallationFile = "PersistedInstallation." +
                                (owner as AppHandle).getPersistenceKey() + ".json"
                        val app = owner as AppHandle
                        // checkNotDeleted runs before each access to the app's context, here and
                        // at the second lookup below.
                        app.checkNotDeleted()
                        val file = File(app.context.noBackupFilesDir, persistedInstallationFile)
                        // payload already holds the no-backup path before the move is attempted.
                        // If the rename fails, only this call returns the old file, and later
                        // calls take the fast path.
                        payload = file
                        // Already in the no-backup directory
                        if (file.exists()) {
                            return payload as File
                        }
                        val previous = owner as AppHandle
                        previous.checkNotDeleted()
                        val nonBackUpDir = previous.context.filesDir
                        // The same file name is looked up in plain filesDir, the location used
                        // before the no-backup directory.
                        val previousInstallationFile = File(nonBackUpDir, persistedInstallationFile)
                        // A file left in filesDir is moved into noBackupFilesDir on first access.
                        if (previousInstallationFile.exists() &&
                            !previousInstallationFile.renameTo(payload as File)
                        ) {
                            Log.e(
                                "PersistedInstallation",
                                "Unable to move the file from back up to non back up directory",
                                IOException("Unable to move the file from back up to non back up directory")
                            )
                            // The old file is returned so this call can still read the data, even
                            // though payload already names the no-backup path.
                            return previousInstallationFile
                        }
                    }
                }
            }
            // Reached on the fast path and after a successful move or a missing old file. All of
            // these return the no-backup path.
            return payload as File
        }

    /**
     * Looks up the key's hex digest in the cache and computes it on a miss. Every result,
     * including a cached one, is then put back into the cache.
     */
    fun computeDigest(f: CacheKey): String? {
        var result: String? = null
        // The cache is checked under its own lock, but the digest is computed outside it. Two
        // threads may compute the same key at once, and both store the same string.
        synchronized(payload as KeyCache) {
            result = (payload as KeyCache).get(f) as String?
        }
        if (result == null) {
            // The holder comes from the pool built by the type 1 constructor, so the MessageDigest
            // inside it is reused across calls.
            val holder = (owner as ObjectPool).acquire() as DigestHolder
            try {
                // The holder goes back to the pool in finally, so an exception while hashing does
                // not drain the pool.
                f.updateKey(holder.digest)
                val bytes = holder.digest.digest()
                val buffer = HexChars.BUFFER
                // Hex-encode the digest into the shared buffer
                synchronized(buffer) {
                    for (i in bytes.indices) {
                        val b = bytes[i]
                        val index = i * 2
                        val digits = HexChars.DIGITS
                        // Each byte becomes two characters, high nibble first. For example, 0xA7
                        // writes DIGITS[10] then DIGITS[7], so byte i fills buffer[2i] and
                        // buffer[2i+1].
                        buffer[index] = digits[(b.toInt() and 0xff) ushr 4]
                        buffer[index + 1] = digits[b.toInt() and 0xf]
                    }
                    // HexChars.BUFFER is shared, which is why it is filled and copied under its
                    // lock. String(buffer) copies the whole buffer, so its length has to be
                    // exactly twice the digest size.
                    result = String(buffer)
                }
            } finally {
                (owner as ObjectPool).release(holder)
            }
        }
        // The cache lock is taken again for the put. A result computed by another thread in the
        // meantime is overwritten with an equal string.
        synchronized(payload as KeyCache) {
            (payload as KeyCache).put(f, result)
            return result
        }
    }

    /**
     * Serializes the entry to JSON under the same keys that persistedInstallationEntry reads back.
     * A mismatch in any key name would make that field read back as its default.
     */
    fun writePersistedInstallation(b: InstallationEntry) {
        try {
            val json = JSONObject()
            json.put("Fid", b.fid)
            // Status is stored as an ordinal. The reader indexes valuesOf(5) with it, so it has to
            // be in 0..4.
            json.put("Status", EnumSupport.ordinalOf(b.status))
            json.put("AuthToken", b.authToken)
            json.put("RefreshToken", b.refreshToken)
            // Both times are stored as numbers, and the reader reads them back with optLong under
            // these same key names.
            json.put("TokenCreationEpochInSecs", b.tokenCreationEpochInSecs)
            json.put("ExpiresInSecs", b.expiresInSecs)
            json.put("FisError", b.fisError)
            val app = owner as AppHandle
            app.checkNotDeleted()
            // The JSON is written to a temp file that is then renamed onto the persisted path, so
            // a reader never sees a half-written file.
            val tmpFile = File.createTempFile(
                "PersistedInstallation",
                "tmp",
                app.context.filesDir
            )
            val stream = FileOutputStream(tmpFile)
            stream.write(json.toString().toByteArray(charset("UTF-8")))
            stream.close()
            // On any JSON or IO failure the previous file on disk is left as it was.
            if (!tmpFile.renameTo(persistedFile)) {
                throw IOException("unable to rename the tmpfile to PersistedInstallation")
            }
        } catch (ex: JSONException) {
            // Write failures are ignored.
        } catch (ex: IOException) {
            // Write failures are ignored.
        }
    }

    /** Runs the stored block on a wrapped collector, then collects the source flow. */
    override fun collect(p: FlowCollector, c: ContinuationBase): Any? {
        var state: CallbackContinuation? = null
        if (c is CallbackContinuation) {
            val label = c.label
            // A set sign bit marks a continuation this method already created and is now resuming.
            // Clearing the bit restores the real state label. Any other continuation gets a fresh
            // CallbackContinuation wrapping it.
            if ((label and Int.MIN_VALUE) != 0) {
                // For example, a stored label of Int.MIN_VALUE + 1 becomes 1, so the when below
                // resumes after the block.
                c.label = label - Int.MIN_VALUE
                state = c
            }
        }
        if (state == null) {
            // A new state keeps c as its completion, and its label starts at 0, the first-call
            // branch.
            state = CallbackContinuation(this, c)
        }
        // On resume this holds the value or failure passed to the continuation. throwOnFailure
        // rethrows a failure in each branch.
        val input = state.result
        val suspended = SuspendState.COROUTINE_SUSPENDED
        val safeCollector: ContinuationBase
        val activeCollector: FlowCollector
        val handler: ActionHandler
        // States are 0 for the first call, 1 for resuming after the stored block, and 2 for
        // resuming after the source. Any other label is a resume without a start.
        when (state.label) {
            0 -> {
                CoroutineResults.throwOnFailure(input)
                // The scope wraps the downstream collector p with the state's coroutine context.
                // The block runs against this scope.
                val scope = CoroutineScopeImpl(p, state.context)
                val outcome = try {
                    val block = payload as SuspendBlock
                    // The handler, collector and scope are saved before the block runs, so a
                    // resume at label 1 can restore them after a suspension.
                    state.owner = this
                    state.collector = p
                    state.safeCollector = scope
                    state.label = 1
                    // state is passed as the continuation, so if the block suspends, resuming it
                    // re-enters collect with label 1 and the sign bit set.
                    block.invoke(scope, state)
                } catch (th: Throwable) {
                    // The scope is released on failure as well as on success, so a throwing block
                    // does not leave it intercepted.
                    scope.releaseIntercepted()
                    throw th
                }
                if (outcome === suspended) {
                    // SuspendState.COROUTINE_SUSPENDED is passed back to the caller. The work
                    // continues only when state is resumed.
                    return suspended
                }
                // When the block finished without suspending, these three take their values
                // straight from this call instead of from the saved state.
                handler = this
                activeCollector = p
                safeCollector = scope
            }

            1 -> {
                // The values saved before the block ran are read back so that the label 0 and
                // label 1 paths share the code after the when.
                safeCollector = state.safeCollector
                activeCollector = state.collector
                handler = state.owner
                try {
                    CoroutineResults.throwOnFailure(input)
                } catch (th: Throwable) {
                    // A failed resume releases the saved scope before rethrowing, just as the
                    // label 0 branch does.
                    safeCollector.releaseIntercepted()
                    throw th
                }
            }

            2 -> {
                CoroutineResults.throwOnFailure(input)
                // Resumed after the source finished. The flow is complete and Unit is returned.
                return UnitValue.INSTANCE
            }

            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // The scope is released before the source is collected, so the source writes to
        // activeCollector directly and not through the scope.
        safeCollector.releaseIntercepted()
        // The source comes from the handler's owner, while the block came from its payload, so one
        // instance holds both stages.
        val source = handler.owner as ValueListener
        // The saved references are cleared before the source is collected, so the finished first
        // stage holds nothing alive while collection runs.
        state.owner = null
        state.collector = null
        state.safeCollector = null
        // Label 2 makes the next resume of state return Unit, once source.collect has finished
        // with it.
        state.label = 2
        source.collect(activeCollector, state)
        return suspended
    }

    /**
     * Handles a failed trigger registration: retries later, backs off, or drops the URI.
     *
     * @param error the exception to be handled.
     */
    fun onRegistrationError(error: Throwable) {
        // owner must be the TriggerRegistrar from the type 21 constructor, and payload must be the
        // Trigger it failed to register.
        val registrar = owner as TriggerRegistrar
        registrar.ensureInitialized()
        // registering is cleared first, so the registrar is no longer marked busy whatever action
        // follows.
        registrar.registering = false
        val manager = registrar.host as MeasurementManager
        val enabled = manager.config.isEnabled(null, Constants.TRIGGER_ERROR_HANDLING)
        // 2 is the back-off action. It stands when the error-handling flag is off or the message
        // is null.
        var result = 2
        if (enabled) {
            // Determine action based on exception message
            val exceptionMessage = error.message
            // The flag is reset on every handled error and set again only when the message
            // mentions "Background".
            registrar.backgroundRestricted = false
            if (exceptionMessage != null) {
                // IllegalStateException, a "garbage collected" message and
                // ServiceUnavailableException map to 1 (retry later). A SecurityException not
                // ending in READ_DEVICE_CONFIG maps to 3 (drop). Everything else, including a null
                // message or the check being disabled, stays at 2 (back off).
                if (error !is IllegalStateException &&
                    !exceptionMessage.contains("garbage collected") &&
                    error.javaClass.simpleName != "ServiceUnavailableException"
                ) {
                    if (error is SecurityException && !exceptionMessage.endsWith("READ_DEVICE_CONFIG")) {
                        result = 3
                    }
                } else {
                    if (exceptionMessage.contains("Background")) {
                        registrar.backgroundRestricted = true
                    }
                    result = 1
                }
            }
        }
        // Shifts the action to 0, 1 or 2 for the when below. For example, a SecurityException
        // ending in "Permission denied" gives result 3, so r is 2 and the trigger is dropped.
        val r = result - 1
        val trigger = payload as Trigger
        val logger = manager.logger

        // Handle the result
        when (r) {
            0 -> {
                // Retriable error, retry later
                MeasurementManager.ensureLogger(logger)
                // The app id and the throwable's text are passed to the logger as separate
                // arguments, not built into the message string.
                val appId: LogMessage = LogArgument.arg(manager.identity().getAppId())
                logger.warning.log(
                    "registerTriggerAsync failed with retriable error. Will try later. App ID, throwable",
                    appId,
                    LogArgument.arg(error.toString())
                )
                // A retriable error queues the trigger without scheduling a task. The backoff
                // restarts at one second.
                registrar.retryDelay = 1
                registrar.pendingTriggers().add(trigger)
            }

            1 -> {
                // Retry after a doubling delay
                registrar.pendingTriggers().add(trigger)
                // With a maximum of 8, the delays scheduled are 1, 2, 4 and 8 seconds. After that
                // the delay becomes 16, so the next failure resets it to 1 and schedules nothing,
                // though the trigger stays queued.
                if (registrar.retryDelay > (Constants.MAX_RETRY_DELAY.get(null) as Int)) {
                    // Resetting here means the delay starts again at 1 second on the next
                    // back-off.
                    registrar.retryDelay = 1
                    MeasurementManager.ensureLogger(logger)
                    logger.warning.log(
                        "registerTriggerAsync failed. May try later. App ID, throwable",
                        LogArgument.arg(manager.identity().getAppId()),
                        LogArgument.arg(error.toString())
                    )
                    return
                }
                MeasurementManager.ensureLogger(logger)
                logger.warning.logAll(
                    "registerTriggerAsync failed. App ID, delay in seconds, throwable",
                    LogArgument.arg(manager.identity().getAppId()),
                    LogArgument.arg(registrar.retryDelay.toString()),
                    LogArgument.arg(error.toString())
                )
                // The delay is read before it doubles, so the first back-off schedules 1 second
                // and leaves retryDelay at 2.
                val localCounter = registrar.retryDelay
                // The task is created on the first back-off and reused afterwards, so later
                // failures reschedule the same RetryTask.
                if (registrar.retryTask == null) {
                    registrar.retryTask = RetryTask(registrar, manager, 1)
                }
                // retryDelay is in seconds, so it is turned into milliseconds here.
                registrar.retryTask!!.schedule(localCounter * 1000L)
                val current = registrar.retryDelay
                // Doubling by adding the value to itself, so for example 4 becomes 8 after a
                // 4-second task is scheduled.
                registrar.retryDelay = current + current
            }

            else -> {
                // Drop
                MeasurementManager.ensureLogger(logger)
                logger.error.log(
                    "registerTriggerAsync failed. Dropping URI. App ID, Throwable",
                    LogArgument.arg(manager.identity().getAppId()),
                    error
                )
                // The dropped trigger's source and timestamp are still recorded before moving on
                // to the next registration.
                flushUriSources()
                // Dropping a trigger also resets the back-off, so the next registration's failures
                // start again at 1 second.
                registrar.retryDelay = 1
                // Registration moves on to the next queued trigger, and this trigger is not queued
                // again.
                registrar.registerNext()
            }
        }
    }

    val persistedInstallationEntry: InstallationEntry
        get() {
            val out = ByteArrayOutputStream()
            // The file is read in 16384-byte chunks into out, so a file of any size is read in
            // full before parsing.
            val buffer = ByteArray(16384)
            // A missing, unreadable or malformed file gives an empty object. Strings then read as
            // null, Status as 0 and both longs as 0.
            val jsonObject: JSONObject = try {
                // use closes the stream after a normal read and when an exception is thrown.
                FileInputStream(persistedFile).use { fis ->
                    while (true) {
                        val n = fis.read(buffer, 0, 16384)
                        if (n < 0) {
                            break
                        }
                        out.write(buffer, 0, n)
                    }
                    JSONObject(out.toString())
                }
            } catch (e: IOException) {
                JSONObject()
            } catch (e: JSONException) {
                JSONObject()
            }
            // Passing null as the fallback makes a missing "Fid" read as null and not as an empty
            // string.
            val fid = jsonObject.optString("Fid", null)
            val status = jsonObject.optInt("Status", 0)
            val authToken = jsonObject.optString("AuthToken", null)
            val refreshToken = jsonObject.optString("RefreshToken", null)
            val tokenCreationEpochInSecs = jsonObject.optLong("TokenCreationEpochInSecs", 0L)
            val expiresInSecs = jsonObject.optLong("ExpiresInSecs", 0L)
            val fisError = jsonObject.optString("FisError", null)
            val defaultState = InstallationEntry.DEFAULT_STATE
            // flags works out to 3, with bit 2 standing for tokenCreationEpochInSecs and bit 1 for
            // expiresInSecs, the same bits checked further down.
            val flags = ((0 or 2) or 1).toByte()
            // status indexes a five-entry table. A stored value outside 0..4 throws
            // ArrayIndexOutOfBoundsException here.
            val registrationStatus = EnumSupport.valuesOf(5)[status]
            // An entry of 0 from the table counts as missing and is reported as a
            // NullPointerException.
            if (registrationStatus == 0) {
                throw NullPointerException("Null registrationStatus")
            }
            // Both long properties count as set
            val setFlags = ((flags.toInt() or 2) or 1).toByte()
            if (setFlags.toInt() == 3 && registrationStatus != 0) {
                // The constructor takes expiresInSecs before tokenCreationEpochInSecs, the reverse
                // of the read order.
                return InstallationEntry(
                    fid, registrationStatus, authToken, refreshToken,
                    expiresInSecs, tokenCreationEpochInSecs, fisError
                )
            }
            // Each missing property name is appended with a leading space, for example "
            // expiresInSecs", after the fixed prefix.
            val builder = StringBuilder()
            if (registrationStatus == 0) {
                builder.append(" registrationStatus")
            }
            if ((setFlags.toInt() and 1) == 0) {
                builder.append(" expiresInSecs")
            }
            if ((setFlags.toInt() and 2) == 0) {
                builder.append(" tokenCreationEpochInSecs")
            }
            throw IllegalStateException(kotlin.jvm.internal.j_2.h("Missing required properties:", builder))
        }

    /**
     * Drops one interested thread for safeKey and recycles its WriteLock when none remain, then
     * unlocks that lock's mutex.
     */
    fun releaseLock(safeKey: String) {
        val lock: WriteLock
        synchronized(this) {
            // Each safeKey maps to one WriteLock shared by every thread interested in it.
            // interestedThreads counts those threads.
            val found = (payload as HashMap<String, WriteLock>)[safeKey]
            // A safeKey with no entry in the map fails here with the given message before anything
            // is changed.
            ArgChecks.checkNotNull(found, "Argument must not be null")
            lock = found!!
            val count = lock.interestedThreads
            // A count below 1 means more releases than acquisitions for this key.
            if (count < 1) {
                throw IllegalStateException(
                    "Cannot release a lock that is not held, safeKey: "
                            + safeKey
                            + ", interestedThreads: "
                            + lock.interestedThreads
                )
            }
            lock.interestedThreads = count - 1
            // The entry stays in the map until the last interested thread releases it. Only then
            // is the lock removed and recycled.
            if (lock.interestedThreads == 0) {
                // The remove happens under the same instance lock as the lookup, so normally the
                // entry found above is the one removed.
                val removedLock = (payload as HashMap<String, WriteLock>).remove(safeKey) as WriteLock
                // The removed lock must be the one that was looked up above
                if (removedLock != lock) {
                    throw IllegalStateException(
                        "Removed the wrong lock, expected to remove: "
                                + lock
                                + ", but actually removed: "
                                + removedLock
                                + ", safeKey: "
                                + safeKey
                    )
                }
                val pool = owner as LockPool
                // The queue has its own lock, separate from this instance's lock, and is held only
                // for the size check and offer.
                synchronized(pool.queue) {
                    // At most 10 spare locks are kept. Any beyond that are dropped.
                    if (pool.queue.size < 10) {
                        pool.queue.offer(removedLock)
                    }
                }
            }
        }
        // Unlocked outside the instance lock.
        lock.mutex.unlock()
    }

    /** Releases the file lock and closes the channel; errors are logged and ignored. */
    fun unlockFile() {
        // The lock is released before the channel is closed. The lock came from this same channel
        // in acquire.
        try {
            (owner as FileLock).release()
            (payload as FileChannel).close()
        } catch (e: IOException) {
            // An IOException from either step is logged and not rethrown. If release throws, the
            // channel is not closed.
            Log.e(
                "CrossProcessLock",
                "encountered error while releasing, ignoring",
                e
            )
        }
    }


    /** Adds this trigger's URI source and timestamp to the stored URI sources. */
    fun flushUriSources() {
        // owner must be a TriggerRegistrar whose host is a MeasurementManager. The store is
        // checked before each use.
        val manager = (owner as TriggerRegistrar).host as MeasurementManager
        val store: UriSourceStore = manager.store
        MeasurementManager.ensureStore(store)
        val sources = store.getUriSources()
        val trigger = payload as Trigger
        // The sources are keyed by source, so a repeated source replaces its earlier timestamp
        // instead of adding an entry.
        sources.put(trigger.source, trigger.timestamp)
        val target: UriSourceStore = manager.store
        MeasurementManager.ensureStore(target)
        // The map is stored as two parallel arrays. Index i of uriSources pairs with index i of
        // uriTimestamps.
        val sourcesIds = IntArray(sources.size())
        val sourcesTimestamps = LongArray(sources.size())
        for (i in 0 until sources.size()) {
            sourcesIds[i] = sources.keyAt(i)
            // Each value is cast to Long, so every entry in the stored map must hold a Long
            // timestamp.
            sourcesTimestamps[i] = sources.valueAt(i) as Long
        }
        val sourcesBundle = Bundle()
        sourcesBundle.putIntArray("uriSources", sourcesIds)
        sourcesBundle.putLongArray("uriTimestamps", sourcesTimestamps)
        // The whole bundle replaces the previous setting value; the current map is always written
        // in full.
        target.uriSourcesSetting.set(sourcesBundle)
    }

    companion object {
        /** Takes a cross-process file lock; returns null when it cannot be acquired. */
        @JvmStatic
        fun acquire(context: Context): ActionHandler? {
            var channel: FileChannel? = null
            var lock: FileLock? = null
            var error: Throwable? = null
            try {
                // The lock file lives in the app's filesDir, so every process of the app contends
                // for the same path.
                val file = File(context.filesDir, "generatefid.lock")
                // Opening in "rw" mode creates the lock file if it does not exist yet.
                channel = RandomAccessFile(file, "rw").channel
                // lock() blocks until any other process holding a lock on generatefid.lock
                // releases it.
                lock = channel.lock()
                // The channel goes in payload and the lock in owner, the layout unlockFile
                // expects.
                return ActionHandler(channel, 6, lock)
            } catch (e: IOException) {
                error = e
            } catch (e: Error) {
                error = e
            } catch (e: OverlappingFileLockException) {
                // OverlappingFileLockException is thrown when this JVM already holds an
                // overlapping lock on the file, and it is handled like an IO failure.
                error = e
            }
            // The error is logged once, then any partly acquired lock and channel are released.
            Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", error)
            // On failure, whatever was opened is released and closed here, and null tells the
            // caller no lock is held.
            if (lock != null) {
                try {
                    lock.release()
                } catch (e: IOException) {
                }
            }
            if (channel != null) {
                try {
                    channel.close()
                } catch (e: IOException) {
                }
            }
            // null means no lock is held and nothing is left open.
            return null
        }

        @JvmStatic
        @Throws(IOException::class)
        fun decodeAnimated(
            source: ImageDecoder.Source,
            width: Int,
            height: Int,
            options: DecodeOptions
        ): DrawableResult {
            // The HeaderListener gets the target width, height and options, which shape the decode
            // as the header is read.
            val drawable: Drawable = DecoderCompat.decodeDrawable(source, HeaderListener(width, height, options))
            // Anything other than an animated drawable fails with IOException instead of being
            // returned as a still image.
            if (!DecoderCompat.isAnimated(drawable)) {
                throw IOException("Received unexpected drawable type for animated image, failing: $drawable")
            }
            // The animated drawable is converted before being wrapped, together with the constant
            // 2, in the result.
            return DrawableResult(2, DecoderCompat.toAnimated(drawable))
        }
    }
