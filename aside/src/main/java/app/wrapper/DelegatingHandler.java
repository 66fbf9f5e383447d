// Library internals moved out of src/main/java/app/wrapper/DelegatingHandler.java: nothing in the app constructs or calls them. Not built.
import adapters.TaskStep;
import appcontext.ContextHolder;
import appsettings.AppSettings;
import appsettings.SettingsTransform;
import app.browse.CallbackAdapter;
import bytes.ByteSink;
import crash.CrashController;
import crash.FileUtils;
import crash.ReportSender;
import crash.ReportTask;
import crashsettings.ExceptionContext;
import app.di.ScopedProviderFactory;
import encoding.Encoder;
import events.Observer;
import app.flow.MultiHandler;
import headers.StringListHolder;
import recycler.BoundsCallback;
import recycler.LayoutManager;
import recycler.LayoutParams;
import requests.RequestOutput;
import results.ResultListener;
import settings.LegacySettingsTransform;
import settings.SettingsTransformV3;
import storage.StorageContext;
import taskutil.RuntimeSupport;
import taskutil.TaskUtils;
import tasks.CompletableTask;
import tasks.TaskContinuation;
import tasks.TaskResult;
import trace.TraceHelper;
import transport.RequestHolder;
import transport.RequestSender;
import viewcore.MenuEntryProvider;
import workers.SettingsHolder;
import android.content.Context;
import android.view.View;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;
    /**
     * The list is copied into an array. Kind 16 makes toString print the entries as name/value
     * pairs.
     */
    public DelegatingHandler(StringListHolder values) {
        this.kind = 16;
        ArrayList<String> strings = values.entries;
        // Sizing the array to the list length lets toArray fill it in place, so target holds
        // exactly one slot per entry.
        this.target = strings.toArray(new String[strings.size()]);
    }

        // Only kind 0 reacts to menu changes; every other kind ignores them.
            case 0: {
                // For kind 0, target must be a Toolbar; any other object here throws
                // ClassCastException.
                Toolbar toolbar = (Toolbar) this.target;
                OverflowMenuPresenter presenter = toolbar.l_3.E;
                // Menu providers are notified only while the overflow menu is not showing. The
                // toolbar's own callback is notified regardless.
                if (presenter == null || !presenter.isOverflowMenuShowing()) {
                    // Iterating a CopyOnWriteArrayList walks a snapshot, so a provider added or
                    // removed during notification neither disturbs the loop nor throws
                    // ConcurrentModificationException.
                    for (MenuEntryProvider provider : (CopyOnWriteArrayList<MenuEntryProvider>) toolbar.R.b) {
                        ((androidx.fragment.app.a0_2) provider).a.t(menu);
                    }
                }
                // The callback is read into a local once, so the null check and the call always
                // use the same reference.
                CallbackAdapter menuCallback = toolbar.c0;
                if (menuCallback != null) {
                    menuCallback.onMenuChanged(menu);
                }
                return;
            }
            case 0: {
                CallbackAdapter menuCallback = ((Toolbar) this.target).c0;
                // Kind 0 always reports false here, leaving the event unhandled by this object.
                return false;
            }
            case 16: {
                // Pairs of entries are printed as "name: value" lines
                StringBuilder sb = new StringBuilder();
                // For kind 16, target holds the String[] built by the StringListHolder
                // constructor.
                String[] strArr = (String[]) this.target;
                // Only whole pairs are printed; an odd trailing entry is dropped. For example,
                // ["a", "b", "c"] gives "a: b\n".
                for (int i = 0; i < strArr.length / 2; i++) {
                    String str = null;
                    // Inside the loop both index checks always pass, because i < length / 2 keeps
                    // i * 2 + 1 below length; with five entries, i runs 0 to 1 and the highest
                    // index read is 3.
                    sb.append((i * 2 < 0 || i * 2 >= strArr.length) ? null : strArr[i * 2]);
                    sb.append(": ");
                    if (((i * 2) + 1 >= 0) && ((i * 2) + 1 < strArr.length)) {
                        str = strArr[(i * 2) + 1];
                    }
                    sb.append(str);
                    sb.append("\n");
                }
                return sb.toString();
            }
    @Override
    public final View getChildAt(int index) {
        // The index is passed through unchanged to the layout manager held in target.
        return ((LayoutManager) this.target).u(index);
    }


    @Override
    public final Object get() {
        // A provider must never hand out null, so a null package name fails at once.
        String packageName = ((Context) ((ContextHolder) this.target).context).getPackageName();
        if (packageName != null) {
            return packageName;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public int getParentStart() {
        // The start bound comes straight from the layout manager held in target, with no margin or
        // inset added.
        return ((LayoutManager) this.target).E();
    }

    @Override
    public final int getParentEnd() {
        LayoutManager layoutManager = (LayoutManager) this.target;
        // The parent's usable end is n minus F().
        return layoutManager.n - layoutManager.F();
    }

    /**
     * Holding the controller's monitor makes concurrent uncaught exceptions get handled one at a
     * time.
     */
    public final void handleUncaughtException(ExceptionContext exceptionContext, Thread thread, Throwable th) {
        CrashController crashController = (CrashController) this.target;
        synchronized (crashController) {
            // The message carries the throwable's toString and the thread name, for example a
            // crash on thread "main" names "main".
            String str = "Handling uncaught exception \"" + th + "\" from thread " + thread.getName();
            // Level 3 is Log.DEBUG, so the line is written only when debug logging is enabled for
            // that tag.
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", str, null);
            }
            RuntimeSupport.checkState();
            // The time is taken before queueing, so the value given to ReportTask is when handling
            // began, not when the queued step later runs.
            long currentTimeMillis = System.currentTimeMillis();
            SettingsHolder settingsHolder = crashController.workerHolder.settingsHolder;
            ReportTask callable = new ReportTask(crashController, currentTimeMillis, th, thread, exceptionContext);
            CompletableTask task;
            // The report step is chained onto the shared tail under its lock, so it runs after
            // every step queued before it.
            synchronized (settingsHolder.lock) {
                // Assigning the continuation back to tail makes it the step the next caller chains
                // after; task is that same new tail.
                task = (CompletableTask) (settingsHolder.tail = settingsHolder.tail.continueWith(settingsHolder.executor, new TaskStep(28, callable)));
            }
            // This blocks the crashing thread until the report task finishes. A timeout or failure
            // is only logged and never rethrown.
            try {
                ReportSender.awaitResult(task);
            } catch (TimeoutException unused) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null);
            } catch (Exception e) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e);
            }
        }
    }

    @Override
    public final int getChildStart(View view) {
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        ((LayoutManager) this.target).getClass();
        // Child start is its left edge minus the decoration inset and left margin. For example,
        // left 100, inset 4 and margin 8 give 88.
        return (view.getLeft() - ((LayoutParams) view.getLayoutParams()).b.left) - params.leftMargin;
    }

    @Override
    public final int getChildEnd(View view) {
        // End mirrors getChildStart: right 200, inset 4 and margin 8 give 212.
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        ((LayoutManager) this.target).getClass();
        // Child end is the right edge plus the decoration inset and right margin.
        return view.getRight() + ((LayoutParams) view.getLayoutParams()).b.right + params.rightMargin;
    }

    @Override
    public final TaskResult then(Object appSettings) {
        // The value arrives as Object from the task chain; anything other than AppSettings or null
        // throws ClassCastException here.
        AppSettings appSettings2 = (AppSettings) appSettings;
        // Null settings finish the task successfully without sending anything.
        if (appSettings2 == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null);
            return TaskUtils.completed(null);
        }
        // Here target is a MultiHandler whose owner is the CrashController.
        MultiHandler multiHandler = (MultiHandler) this.target;
        // Sending must be prepared before reports are sent, and reportsHandled is completed only
        // after sendReports returns.
        CrashController.prepareSend((CrashController) multiHandler.owner);
        CrashController crashController = (CrashController) multiHandler.owner;
        // Reports go out with the same settings holder whose task tail handleUncaughtException
        // chains onto.
        crashController.reportCoordinator.sendReports(null, crashController.workerHolder.settingsHolder);
        crashController.reportsHandled.complete(null);
        // An already-completed task lets the next continuation in the chain proceed at once.
        return TaskUtils.completed(null);
    }

    public final AppSettings parseSettings(JSONObject json) throws JSONException {
        SettingsTransform settingsTransform;
        // getInt throws JSONException when the key is absent. Any version other than 3 falls back
        // to the legacy transform.
        int version = json.getInt("settings_version");
        if (version != 3) {
            Log.e("FirebaseCrashlytics", "Could not determine SettingsJsonTransform for settings version " + version + ". Using default settings values.", null);
            settingsTransform = new LegacySettingsTransform(24);
        } else {
            settingsTransform = new SettingsTransformV3(24);
        }
        // Whichever transform was picked, it receives the LegacySettingsTransform held in target
        // together with the parsed json.
        return settingsTransform.transform((LegacySettingsTransform) this.target, json);
    }

    /**
     * Returns null when the file is missing, unreadable or not valid JSON. The stream is closed in
     * every case.
     */
    public final JSONObject readCachedSettings() {
        JSONObject jsonObject = null;
        // Declared outside the try so the finally block can reach it; it is still null when the
        // file does not exist.
        FileInputStream fileInputStream = null;
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null);
        }
        try {
            File file = (File) this.target;
            if (file.exists()) {
                fileInputStream = new FileInputStream(file);
                // Any read failure, or a JSONException from content that is not valid JSON, is
                // caught below and logged, leaving jsonObject null.
                String content = FileUtils.readString(fileInputStream);
                jsonObject = new JSONObject(content);
            } else {
                // Level 2 is Log.VERBOSE, so the missing-file note appears only when verbose
                // logging is enabled.
                if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                    Log.v("FirebaseCrashlytics", "Settings file does not exist.", null);
                }
            }
        } catch (Exception e) {
            // Catching Exception means no read or parse failure escapes; the caller sees only the
            // null result.
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e);
        } finally {
            FileUtils.closeOrLog(fileInputStream, "Error while closing settings cache file.");
        }
        return jsonObject;
    }

    public final void sendRequest(RequestOutput requestData, byte[] encodedBody) {
        TraceHelper.begin();
        try {
            Object obj = ((RequestHolder) this.target).descriptor.fullName;
            // The path is "/" followed by the descriptor's full name, so a name "Svc/Call" gives
            // "/Svc/Call".
            StringBuilder sb = new StringBuilder("/");
            sb.append((String) obj);
            String sb2 = sb.toString();
            // A body, when present, is sent encoded in the query string
            if (encodedBody != null) {
                ((RequestHolder) this.target).bodyInQuery = true;
                // With a body the path becomes, for example, "/Svc/Call?" plus the encoded bytes,
                // and bodyInQuery records on the holder that this form was used.
                sb2 = sb2 + "?" + Encoder.defaultEncoder.encode(encodedBody);
            }
            // Headers are sent while holding the transport lock, so requests on the same transport
            // are not interleaved.
            synchronized (((RequestHolder) this.target).transport.lock) {
                // sendHeaders receives the transport, the request data and the path built above,
                // with or without the query part.
                RequestSender.sendHeaders(((RequestHolder) this.target).transport, requestData, sb2);
            }
        } catch (Throwable th) {
            // The trace is ended on both paths. A failure while ending it is attached as
            // suppressed and the original is rethrown.
            try {
                TraceHelper.instance.getClass();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
        // On success the same end-of-trace step runs once the try completes without throwing.
        TraceHelper.instance.getClass();
    }

    /**
     * Writes value as a prefixed integer. Values below prefixMask fit in the first byte. A value
     * equal to prefixMask does not, because the test is strict. Example with prefixMask 31 and
     * value 1337: the bytes are 31, then 154 (26 | 128), then 10, since 1337 - 31 = 1306 = 10 *
     * 128 + 26.
     */
    public void writeVarint(int value, int prefixMask) {
        ByteSink byteSink = (ByteSink) this.target;
        if (value < prefixMask) {
            byteSink.writeByte(value);
            return;
        }
        byteSink.writeByte(prefixMask);
        // Remainder follows in 7-bit groups, high bit set on all but the last
        int i = value - prefixMask;
        while (i >= 128) {
            byteSink.writeByte((i & 127) | 128);
            // The shift drops the 7 bits just written; a non-negative int needs at most four loop
            // passes, since 31 bits shrink to 3 after four 7-bit shifts.
            i >>>= 7;
        }
        byteSink.writeByte(i);
    }

    public DelegatingHandler(StorageContext storageContext) {
        this.kind = 8;
        // Kind 8 targets the cached settings file under rootDir, which readCachedSettings reads.
        this.target = new File((File) storageContext.rootDir, "com.crashlytics.settings.json");
    }

    // (moved later: NavigationBarView's menu callback, which only dispatches to the app's listener, now ActionBridge.onNavigationItemSelected; Gson's JsonParser.parseReader body, now the real call)
import browse.BrowseFragment;
import app.browse.HistoryFragment;
import app.browse.HomeFragment;
import app.browse.ProfileFragment;
import jsonstream.JsonReader;
import jsonstream.MalformedJsonException;
import jsonutil.JsonParsing;
import menu.MenuBuilder;
import menu.MenuCallback;
import navigation.NavigationListener;
import app.support.ActionBridge;
import com.google.android.material.bottomnavigation.BottomNavigationView;
    @Override
    public void onMenuChanged(MenuBuilder menu) {
        // With only a default branch, this method returns without acting for every kind.
        switch (this.kind) {
            default: {
                return;
            }
        }
    }

    @Override
    public final boolean onNavigationItemSelected(MenuBuilder menu, MenuItem item) {
        // Kind 0 never consumes the selection. Every other kind expects a BottomNavigationView
        // target.
        switch (this.kind) {
            default: {
                // The listener is read once from the target; when it is null nothing is shown and
                // the method still returns false.
                NavigationListener listener = ((BottomNavigationView) this.target).p;
                if (listener != null) {
                    ActionBridge bridge = (ActionBridge) listener;
                    int itemId = item.getItemId();
                    // The bridge's delegate is the activity whose static showFragment places the
                    // chosen fragment.
                    MainActivity activity = (MainActivity) bridge.delegate;
                    // Each fragment gets its own tag. Any item id not listed falls through to the
                    // browse fragment.
                    if (itemId == 2131296393) {
                        MainActivity.showFragment(activity, new HomeFragment(), "main_home1");
                    } else {
                        if (item.getItemId() == 2131296394) {
                            MainActivity.showFragment(activity, new ProfileFragment(), "main_profile1");
                        } else if (item.getItemId() == 2131296392) {
                            MainActivity.showFragment(activity, new HistoryFragment(), "main_history1");
                        } else {
                            MainActivity.showFragment(activity, new BrowseFragment(), "main_browse1");
                        }
                    }
                }
                // False is returned even after a fragment is shown, so the selection is always
                // reported as not consumed.
                return false;
            }
        }
    }

        try {
            JsonReader jsonReader = new JsonReader(reader);
            // Parsing reads one JSON value; the check below then makes sure nothing follows it
            // unless the result is JsonNull.
            root = JsonParsing.parse(jsonReader);
            // The whole body has to be a single JSON document
            if (!(root instanceof JsonNull) && jsonReader.M() != 10) {
                throw new JsonParseException("Did not consume the entire document.");
            }
        } catch (MalformedJsonException | NumberFormatException e) {
            // Malformed input, bad numbers and I/O errors all surface as JsonParseException with
            // the original exception kept as its cause.
            throw new JsonParseException(e);
        } catch (IOException e) {
            throw new JsonParseException(e);
        }
