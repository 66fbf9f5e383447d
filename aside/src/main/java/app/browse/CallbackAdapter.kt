// Library internals moved out of src/main/java/app/browse/CallbackAdapter.kt: nothing in the app constructs or calls them. Not built.
import android.app.ActivityManager
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.MenuItem
import android.widget.EditText
import app.access.PagerSink
import app.analytics.ComponentFactory
import app.appbar.ToolbarMenuCallback
import app.cancel.CancellationState
import app.concurrent.MainThreadTaskHost
import app.concurrent.MeasurementCallback
import app.concurrent.MeasurementListener
import app.concurrent.MeasurementManager
import app.concurrent.ServiceCore
import app.concurrent.SettingState
import app.concurrent.SettingStates
import app.concurrent.TriggerRegistrar
import app.core.OnApplyWindowInsetsListener
import app.core.WindowInsetsCompat
import app.dispatch.DispatchRunnable
import app.events.EventFilters
import app.flow.FlowCollector
import app.flow.MultiHandler
import app.flow.SuspendSource
import app.flow2.CoroutineScopeImpl
import app.forward.ForwardingCollector
import app.listeners.AnalyticsEventListener
import app.menu.CascadingMenu
import app.menu.MenuBuilder
import app.menu.MenuInfo
import app.menu.MenuItemImpl
import app.menu.PresenterCallback
import app.menu.SubMenuBuilder
import app.menu.ViewSource
import app.wrapper.MenuHoverListener
import app.wrapper.StateListener
import app.wrapper.ToolbarMenuPresenter
import app.zoom.ZoomController
import com.google.android.gms.internal.measurement.l0_2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.behavior.SwipeDismissBehavior
import java.io.IOException
import kotlin.coroutines.coroutineContext
    /**
     * The secondary constructors pin the kind for their target type: 14, 8, 13, 7 and 18.
     */
    constructor() : this(14, CancellationState())
    /**
     * An adapter built here holds the host itself, which is the type that updateSession,
     * startSession and checkForegroundOnResume cast target back to.
     */
    constructor(receiver: MainThreadTaskHost) : this(8, receiver)
    /**
     * The lambda is stored as is. collect later runs it against a fresh CoroutineScopeImpl
     * wrapper, because kind 13 is not the kind 4 that collect forwards.
     */
    constructor(receiver: suspend FlowCollector.() -> Unit) : this(13, receiver)
    constructor(receiver: TriggerRegistrar) : this(7, receiver)
    constructor(receiver: EditText) : this(18, MultiHandler(receiver))


    /**
     * The root menu is not handled here. Any other menu must be a SubMenuBuilder, and its item id
     * is recorded before the callback is told.
     */
    override fun selectMenu(menu: MenuBuilder?): Boolean {
        // Each method of this class casts target to the type it needs. Calling one on an adapter
        // that holds another type throws ClassCastException before any work is done.
        val target = target as ToolbarMenuPresenter
        // The === check compares identity, so only the presenter's own menu instance is refused. A
        // null menu returns false only when the presenter's menu is also null; otherwise the cast
        // below throws.
        if (menu === target.menu) {
            return false
        }
        val findItem = (menu as SubMenuBuilder).item.itemId
        // The id is stored before the callback is checked, so it stays recorded even when no
        // callback is set and false is returned.
        target.openSubMenuId = findItem

        val callback = target.callback
        return callback?.selectMenu(menu) ?: false
    }

    override fun onMenuClosed(menu: MenuBuilder?, closeAll: Boolean) {
        // Closing a submenu closes its whole root menu as well.
        if (menu is SubMenuBuilder) {
            // The parent is asked for its root, not the submenu. The callback below hears of the
            // close only after this close has run.
            menu.parentMenu.rootMenu().close(false)
        }
        val target = target as ToolbarMenuPresenter
        val callback = target.callback
        callback?.onMenuClosed(menu, closeAll)
    }

    /**
     * All five arguments reach handleResponse unchanged, and the status code and cause are not
     * examined here.
     */
    override fun onRequestFailed(
        str: String,
        code: Int,
        cause: IOException?,
        responseBody: ByteArray?,
        headers: Map<String?, MutableList<String?>?>?
    ) {
        (target as ServiceCore).handleResponse(str, code, cause, responseBody, headers)
    }

    /**
     * The timestamp is stored on every call. The flag check comes after it, so a flag left set by
     * an earlier call also starts a session here, even when this call did not time out.
     */
    fun updateSession(timeMillis: Long, isActive: Boolean) {
        val target = target as MainThreadTaskHost
        // The thread check runs before the initialization check, and both run before any store is
        // touched.
        target.checkThread()
        target.checkInitialized()

        val target2 = target.runtime as MeasurementManager
        val store = target2.store
        MeasurementManager.requireStore(store)
        // This check runs before sessionTimestamp is overwritten below, so any stored state it
        // consults still reflects earlier calls rather than timeMillis.
        val timedOut = store.isSessionTimedOut(timeMillis)
        val store2 = target2.store
        if (timedOut) {
            MeasurementManager.requireStore(store2)
            store2.newSessionFlag.set(true)
            // The tracker is told before the new timestamp is written and before startSession
            // runs.
            target2.sessionTracker().onNewSession()
        }
        MeasurementManager.requireStore(store2)
        store2.sessionTimestamp.set(timeMillis)
        // Example: a timeout at 10,000 ms sets the flag. If startSession then returns early
        // because measurement is disabled, the flag stays set. A later call at 10,500 ms with no
        // timeout still tries to start the session.
        if (store2.newSessionFlag.get()) {
            startSession(timeMillis)
        }
    }

    fun applyZoom(scale: Float, focusX: Float, focusY: Float) {
        val target = target as ZoomController
        // Zooming out is always allowed. Zooming in stops once the scale reaches maxScale, but the
        // check comes before postScale, so one step may pass the limit.
        if (target.currentScale() < target.maxScale || scale < 1.0f) {
            // Example: with maxScale 3.0 and currentScale 2.9, a factor of 1.2 is still applied,
            // while at 3.0 only factors below 1 pass. The same factor goes to both axes, with
            // focusX and focusY passed through alongside it.
            target.matrix.postScale(scale, scale, focusX, focusY)
            target.applyMatrix()
        }
    }


    override fun openPanel(menu: MenuBuilder?) {
        val target = target as ToolbarMenuCallback
        // Only the overflow state is read here; the menu argument goes through untouched to each
        // window callback.
        val overflowShowing = target.actionBar.toolbar.isOverflowMenuShowing()
        val callback = target.windowCallback
        // With the overflow hidden, the panel opens only if preparation succeeds. With it shown,
        // the panel is reported closed.
        if (!overflowShowing) {
            val prepared = callback.onPreparePanel(0, null, menu)
            if (prepared) {
                callback.onMenuOpened(108, menu)
                return
            }
            // When preparation fails, the callback is told neither that the panel opened nor that
            // it closed.
            return
        }
        callback.onPanelClosed(108, menu)
    }

    override fun onApplyWindowInsets(v: View?, insets: WindowInsetsCompat?): WindowInsetsCompat? {
        val target = target as AppBarLayout
        var newInsets: WindowInsetsCompat? = null
        // Insets are kept only while fitsSystemWindows is set, otherwise null is stored. Layout is
        // requested only when the stored value changes, and the insets are always returned
        // unconsumed.
        if (target.fitsSystemWindows) {
            newInsets = insets
        }
        val lastInsets = target.r
        // The != check calls equals, so new insets equal to the stored ones trigger neither the
        // draw setting nor a layout pass. Example: clearing fitsSystemWindows turns newInsets into
        // null, which differs from stored non-null insets, so layout runs once.
        if (lastInsets != newInsets) {
            target.r = newInsets
            // Drawing stays enabled only when H is set and there is a top inset.
            target.setWillNotDraw(!(target.H != null && target.topInset > 0))
            target.requestLayout()
        }
        return insets
    }


    /**
     * Returns early while measurement is disabled and leaves newSessionFlag untouched, so a later
     * call can still start the session.
     */
    fun startSession(timeMillis: Long) {
        val target = target as MainThreadTaskHost
        target.checkThread()
        if (!(target.runtime as MeasurementManager).isEnabled()) return

        val target2 = target.runtime as MeasurementManager
        val store = target2.store
        MeasurementManager.requireStore(store)
        // When startSession is called from updateSession, this writes the same timeMillis a second
        // time.
        store.sessionTimestamp.set(timeMillis)

        val elapsedRealtime = SystemClock.elapsedRealtime()
        val logger = target2.logger
        MeasurementManager.requireLogger(logger)
        // The logged time comes from elapsedRealtime, a different clock from timeMillis, which is
        // used for everything stored and sent.
        logger.verbose.logValue(elapsedRealtime, "Session started, time")

        // Session id is the start time in whole seconds, e.g. 1234567 ms gives 1234.
        val sessionId = timeMillis / 1000
        val frontend = target2.frontend
        MeasurementManager.requireFrontend(frontend)
        // The "_sid" user property is set before the id is stored and before the "_s" event is
        // sent; all three carry the same value.
        frontend.setUserProperty(timeMillis, sessionId, "auto", "_sid")

        MeasurementManager.requireStore(store)
        store.sessionId.set(sessionId)
        // Clearing the flag stops updateSession from starting a second session for the same id.
        store.newSessionFlag.set(false)

        val bundle = Bundle()
        bundle.putLong("_sid", sessionId)
        MeasurementManager.requireFrontend(frontend)
        frontend.logEvent(timeMillis, bundle, "auto", "_s")

        // The "_ssr" event is only sent when rollouts are recorded.
        val str = store.featureRollouts.get()
        // TextUtils.isEmpty treats null and "" alike, so both end the method here, after the "_s"
        // event has already been sent.
        if (TextUtils.isEmpty(str)) return

        val bundle2 = Bundle()
        bundle2.putString("_ffr", str)
        MeasurementManager.requireFrontend(frontend)
        frontend.logEvent(timeMillis, bundle2, "auto", "_ssr")
    }

    /**
     * Returns false for every menu and item, null included, without looking at either.
     */
    override fun handleMenuItem(menu: MenuBuilder?, menuItem: MenuItem?): Boolean {
        return false
    }

    /**
     * A timed-out session is always marked new, but it is started here only when the process has
     * foreground importance (100). Otherwise the flag waits for updateSession.
     */
    fun checkForegroundOnResume() {
        val target = target as MainThreadTaskHost
        target.checkThread()
        val target2 = target.runtime as MeasurementManager
        val store = target2.store
        MeasurementManager.requireStore(store)
        // Wall-clock time is read here and again when the session starts, so the start time can be
        // slightly later than the time that was checked.
        if (store.isSessionTimedOut(System.currentTimeMillis())) {
            val store2 = target2.store
            MeasurementManager.requireStore(store2)
            store2.newSessionFlag.set(true)
            val runningAppProcessInfo = ActivityManager.RunningAppProcessInfo()
            // getMyMemoryState fills in the object passed to it, so importance is meaningful only
            // after this call.
            ActivityManager.getMyMemoryState(runningAppProcessInfo)
            if (runningAppProcessInfo.importance == 100) {
                val logger = target2.logger
                MeasurementManager.requireLogger(logger)
                logger.verbose.log("Detected application was in foreground")
                startSession(System.currentTimeMillis())
            }
        }
    }

    override fun onDragStateChange(i: Int) {
    }

    override fun onSlideOffset(i: Int, f: Float) {
    }

    override fun onSlideStateChange(i: Int) {
    }

    override fun onSwipeDismiss(view: View?): Boolean {
        val target = target as SwipeDismissBehavior<*>
        // canDismiss is returned whatever happens below. When it is false, the view is left as it
        // was.
        val canDismiss = target.w(view)
        if (canDismiss) {
            var isRtl = false
            // Layout direction 1 is right-to-left.
            if (view!!.getLayoutDirection() == 1) {
                isRtl = true
            }
            val direction = target.e
            // The view moves left by its width when e is 0 in RTL or 1 in LTR, and right
            // otherwise.
            val offset: Int = if (direction == 0 && isRtl || direction == 1 && !isRtl) {
                -view.width
            } else {
                view.width
            }
            // Example: a view 300 wide in LTR with e equal to 1 moves by -300. In RTL with e equal
            // to 1, it moves by +300.
            view.offsetLeftAndRight(offset)
            view.alpha = 0f
            val onDismissListener = target.b
            // The stored listener, if any, is called only after the view has been moved and made
            // fully transparent.
            onDismissListener?.s(view)
        }
        return canDismiss
    }

    /**
     * Every pending callback is dropped first, since a null token matches all. A menu that is not
     * showing schedules nothing.
     */
    override fun scheduleMenuItem(menuBuilder: MenuBuilder?, openWithDelay: MenuItemImpl?) {
        val target = target as CascadingMenu
        target.handler.removeCallbacksAndMessages(null)

        val list = target.showingMenus
        val len = list.size
        var i = 0
        var index = -1
        while (i < len) {
            if (menuBuilder === (list.get(i) as MenuInfo).menu) {
                index = i
                break
            }
            i++
        }
        if (index == -1) return

        val nextIndex = index + 1
        // nextInfo is null when the menu is the last one showing.
        val nextInfo: MenuInfo? = if (nextIndex < list.size) list.get(nextIndex) as MenuInfo else null
        // The runnable receives this adapter, the next showing menu's info, the item and the menu
        // itself.
        val runnable = DispatchRunnable(this, nextInfo, openWithDelay, menuBuilder, 10, false)

        // Example: at uptime 5,000 ms the runnable is due at 5,200 ms. postAtTime counts on the
        // same uptime clock that is read here.
        val uptimeMillis = SystemClock.uptimeMillis() + 200
        // The menu is the token, so cancelPendingClose can remove just this runnable within its
        // 200 ms delay.
        target.handler.postAtTime(runnable, menuBuilder, uptimeMillis)
    }

    override fun cancelPendingClose(menuBuilder: MenuBuilder?, item: MenuItemImpl?) {
        val target = target as CascadingMenu
        // Only callbacks posted with this menu as token are removed, and the item is ignored. A
        // null menu, like the null token in scheduleMenuItem, removes every pending callback.
        target.handler.removeCallbacksAndMessages(menuBuilder)
    }

    /**
     * Skipped entirely when origin "clx" or event "_ae" is blocked, or when the bundle holds any
     * excluded param. Otherwise "_r" is written into the caller's bundle itself. A null bundle
     * throws once it is reached.
     */
    override fun logAdEvent(bundle: Bundle?) {
        val target = target as ComponentFactory
        // Both filter sets are checked before the bundle is read, so a blocked origin or event
        // leaves even a null bundle untouched.
        if (EventFilters.blockedOrigins.contains("clx").not() && EventFilters.blockedEvents.contains("_ae").not()) {
            // Nothing is logged when the bundle already carries one of the excluded params
            val params = EventFilters.excludedParams
            // Example: when excluded params holds two names, the bundle is checked for each in
            // turn, and the first one present ends the call.
            for (i in 0 until params.length) {
                if (bundle!!.containsKey(params.get(i) as String)) return
            }
            // Any earlier "_r" value in the bundle is overwritten with 1.
            bundle!!.putLong("_r", 1L)
            val client = target.analytics.client as l0_2
            client.a(com.google.android.gms.internal.measurement.Y_2(client, "clx", "_ae", bundle, 1))
        }
    }

    /**
     * Only a null or empty first string is accepted. It logs "_err" with the current time, and
     * anything else throws.
     */
    override fun logErrorEvent(str1: String?, str2: String?, bundle: Bundle?) {
        val empty = TextUtils.isEmpty(str1)
        val target = target as TriggerRegistrar
        // The cast above runs first, so an adapter of another kind throws ClassCastException even
        // for an empty string.
        if (!empty) {
            throw IllegalStateException("Unexpected call on client side")
        }
        // str2 is not used, and the bundle is passed on as given, null included.
        target.logEventInternal("auto", "_err", bundle, true, true, System.currentTimeMillis())
    }

    /**
     * The lambda always runs against the wrapping collector, and the finally block releases it
     * even when the body throws or is cancelled.
     */
    override suspend fun collect(collector: FlowCollector) {
        if (kind == 4) {
            (target as MultiHandler).collect(ForwardingCollector(0, collector))
            // Kind 4 forwards to the MultiHandler and skips the wrapper path below entirely.
            return
        }
        // The wrapper captures the calling coroutine's context together with the caller's
        // collector.
        val safeCollector = CoroutineScopeImpl(collector, coroutineContext)
        try {
            @Suppress("UNCHECKED_CAST")
            (target as suspend FlowCollector.() -> Unit).invoke(safeCollector)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }

    companion object {
        @JvmStatic
        fun fromString(collection: String?): CallbackAdapter {
            // Example: null, "" and "ab" all give UNINITIALIZED. Only a one-character string such
            // as "x" is looked up through SettingStates.fromChar.
            val state =
                if (TextUtils.isEmpty(collection) || collection!!.length > 1) SettingState.UNINITIALIZED
                else SettingStates.fromChar(collection[0])

            return CallbackAdapter(5, state)
        }
    }
