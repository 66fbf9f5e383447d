/*
 * Wraps a measurement manager in a host that starts marked as started, builds three helpers bound
 * to itself, reports itself as unsupported and creates its main-looper handler lazily.
 */
package app.concurrent;

import android.os.Looper;

import app.browse.CallbackAdapter;
import app.core.ActionHandler;

public final class MainThreadTaskHost extends BaseHost {
    public boolean started;
    public final CallbackAdapter lifecycleHelper;
    public final ViewCallback callbackHelper;
    public final ActionHandler timerHelper;

    public handlers.MainHandler mainHandler;

    public MainThreadTaskHost(MeasurementManager manager) {
        super(manager);
        this.started = true;
        this.lifecycleHelper = new CallbackAdapter(this);
        this.callbackHelper = new ViewCallback(this);
        this.timerHelper = new ActionHandler(this);
    }

    @Override
    public final boolean isSupported() {
        return false;
    }

    /**
     * The handler is built only on the first call made after checkInitialized returns; later calls
     * keep and reuse that same instance.
     */
    public final void ensureMainHandler() {
        checkInitialized();
        if (this.mainHandler == null) {
            this.mainHandler = new handlers.MainHandler(Looper.getMainLooper(), 4);
        }
    }
}
