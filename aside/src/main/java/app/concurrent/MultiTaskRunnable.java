// Library internals moved out of src/main/java/app/concurrent/MultiTaskRunnable.java: nothing in the app constructs or calls them. Not built.
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import app.browse.CallbackAdapter;
import app.browse.DispatchHolder;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
    /**
     * Type 2 layout: payload1 package, payload2 name filter, payload3 request, payload4 callback,
     * payload5 connector.
     */
    public MultiTaskRunnable(
            ConnectorHost connector,
            String packageName,
            String nsp,
            RequestInfo requestInfo,
            com.google.android.gms.internal.measurement.L_2 callback
    ) {
        // Case 2 casts each payload back to exactly these types, so this assignment order and that
        // branch must change together.
        this.taskType = 2;
        this.payload1 = packageName;
        this.payload2 = nsp;
        this.payload3 = requestInfo;
        this.payload4 = callback;
        // Case 2 reads payload5 back as ConnectorHost, and its service field decides between the
        // service call and the not-connected report.
        this.payload5 = connector;
    }

    /**
     * Type 1 layout: payload2 is the reference a waiting thread blocks on, and payload4 holds the
     * second string.
     */
    public MultiTaskRunnable(
            ConnectorHost connector,
            AtomicReference atomicReference,
            String packageName,
            String packageName2,
            RequestInfo requestInfo
    ) {
        // Case 1 synchronizes on payload2, reads payload1 and payload4 as strings and passes
        // payload3 as the request, so these slots must keep these types.
        this.taskType = 1;
        this.payload2 = atomicReference;
        this.payload1 = packageName;
        this.payload4 = packageName2;
        this.payload3 = requestInfo;
        this.payload5 = connector;
    }

            /**
             * Among these constructors, type 0 can come only from the six-argument one. Its
             * arguments go in as ServiceWrapper, RequestInfo, Bundle and TriggerCallback, then the
             * app string that lands in payload1.
             */
            case 0:
                TriggerCallback triggerCallback = (TriggerCallback)
                        this.payload5;
                ServiceWrapper serviceWrapper = (ServiceWrapper)
                        this.payload2;
                ServiceCore serviceCore = serviceWrapper.core;
                /**
                 * The core is initialized before the trigger URIs are fetched. That fetch sits
                 * outside the try, so only the callback call is guarded.
                 */
                serviceCore.ensureInitialized();
                List triggerUris = serviceCore.getTriggerUris(
                        (RequestInfo) this.payload3,
                        (Bundle) this.payload4
                );
                try {
                    // A RemoteException is only logged. The callback then receives nothing for
                    // this request.
                    triggerCallback.onTriggerUris(triggerUris);
                    // On success the method returns from inside the try, with nothing logged.
                    return;
                } catch (RemoteException e) {
                    // payload1 is used only here, as the string reported alongside the exception.
                    serviceCore.getLogger().error.report(
                            "Failed to return trigger URIs for app",
                            (String) this.payload1,
                            e
                    );
                    return;
                }
            case 1:
                AtomicReference atomicReference = (AtomicReference)
                        this.payload2;
                // The reference doubles as the monitor, so the notify calls below must stay inside
                // this block.
                synchronized (atomicReference) {
                    try {
                        try {
                            ConnectorHost connectorHost = (ConnectorHost)
                                    this.payload5;
                            PropertyService propertyService = connectorHost.service;
                            // With no service connected, the error is logged with both strings,
                            // and the empty list is stored at once.
                            if (propertyService == null) {
                                LogArgument logger = ((MeasurementManager) connectorHost.manager).logger;
                                MeasurementManager.requireInitialized(logger);
                                logger.error.reportFull(
                                        "(legacy) Failed to get conditional properties; not connected to service",
                                        null,
                                        (String) this.payload1,
                                        (String) this.payload4
                                );
                                // An empty list rather than no value, so the waiter can tell that
                                // the request has finished.
                                atomicReference.set(Collections.emptyList());
                            } else if (TextUtils.isEmpty(null)) {
                                atomicReference.set(propertyService.getConditionalProperties(
                                        (String) this.payload1,
                                        (String) this.payload4,
                                        (RequestInfo)
                                                this.payload3
                                ));
                                connectorHost.afterServiceCall();
                            } else {
                                atomicReference.set(propertyService.getConditionalPropertiesFor(
                                        null,
                                        (String) this.payload1,
                                        (String) this.payload4
                                ));
                                connectorHost.afterServiceCall();
                            }
                        } catch (RemoteException e) {
                            // The host and manager are fetched again from payload5, because the
                            // locals from the try block are out of scope here.
                            LogArgument logger = ((MeasurementManager) ((ConnectorHost) this.payload5).manager).logger;
                            MeasurementManager.requireInitialized(logger);
                            logger.error.reportFull(
                                    "(legacy) Failed to get conditional properties; remote exception",
                                    null,
                                    (String) this.payload1,
                                    e
                            );
                            ((AtomicReference)
                                    this.payload2).set(Collections.emptyList());
                        }
                    } catch (Throwable th) {
                        ((AtomicReference)
                                this.payload2).notify();
                        // Notify before rethrowing, so the waiter is woken even when an unchecked
                        // failure escapes.
                        throw th;
                    }
                    // Wake the thread waiting on the reference
                    ((AtomicReference)
                            this.payload2).notify();
                }
                /**
                 * Every path that leaves this case normally has stored a value in the reference,
                 * either the service's list or an empty list.
                 */
                return;
            case 2:
                com.google.android.gms.internal.measurement.
                        L_2 measurementCallback = (com.google.android.gms.internal.measurement.L_2)
                        this.payload4;
                String nameFilter = (String)
                        this.payload2;
                String packageName = (String)
                        this.payload1;
                ConnectorHost host = (ConnectorHost)
                        this.payload5;
                // Starts empty, so every failure path delivers an empty list instead of nothing.
                ArrayList properties =
                        new ArrayList();
                try {
                    try {
                        // service is read once into a local, so the null check and the call below
                        // use the same reference.
                        PropertyService service = host.service;
                        if (service == null) {
                            LogArgument logger = (
                                    (MeasurementManager) host.manager).logger;
                            MeasurementManager.requireInitialized(logger);
                            logger.error.report(
                                    "Failed to get conditional properties; not connected to service",
                                    packageName,
                                    nameFilter
                            );
                        } else {
                            List rawProperties = service.getConditionalProperties(
                                    packageName,
                                    nameFilter,
                                    (RequestInfo)
                                            this.payload3
                            );
                            // If toBundles throws, properties still holds the empty list, and the
                            // Throwable handler below delivers that.
                            properties = ConditionalPropertyStore.toBundles(rawProperties);
                            // afterServiceCall runs only after a successful fetch and conversion.
                            host.afterServiceCall();
                        }
                    } catch (RemoteException e2) {
                        // A RemoteException is handled here and leaves properties empty. It then
                        // reaches the normal delivery below, not the Throwable handler.
                        LogArgument logger = (
                                (MeasurementManager) host.manager).logger;
                        MeasurementManager.requireInitialized(logger);
                        logger.error.reportFull(
                                "Failed to get conditional properties; remote exception",
                                packageName,
                                nameFilter,
                                e2
                        );
                    }
                } catch (Throwable th2) {
                    ConditionalPropertyStore failedStore = (
                            (MeasurementManager) host.manager).propertyStore;
                    MeasurementManager.requireComponent(failedStore);
                    // The result is delivered on the throwing path as well, so the callback is
                    // always answered once.
                    failedStore.deliverResult(measurementCallback, properties);
                    // The original Throwable is rethrown unchanged, once the current list has been
                    // delivered.
                    throw th2;
                }
                /**
                 * The store is fetched through the manager and passed to requireComponent before
                 * delivery, the same steps the Throwable handler takes.
                 */
                ConditionalPropertyStore propertyStore = ((MeasurementManager) host.manager).propertyStore;
                MeasurementManager.requireComponent(propertyStore);
                /**
                 * On the normal path this is the only delivery, so the callback gets one result
                 * for the run.
                 */
                propertyStore.deliverResult(measurementCallback, properties);
                return;
            case 4:
                /**
                 * Among these constructors, case 4 also comes only from the six-argument one. The
                 * arguments are the task collection, the task to keep, two futures, then the
                 * TaskRecord that lands in payload1.
                 */
                for (transport.ActiveTask activeTask :
                        (Collection<transport.ActiveTask>) this.payload2) {
                    // This is an identity check: only the task held in payload3 keeps its listener
                    // open.
                    if (activeTask != this.payload3) {
                        // Example: with tasks A, B and C and payload3 holding B, the listeners of
                        // A and C are closed with CLOSED_STATUS, and B's stays open.
                        activeTask.listener.close(
                                transport.TaskRecord.CLOSED_STATUS
                        );
                    }
                }
                /**
                 * Either future may be null, and each is cancelled on its own after the listeners
                 * have been closed.
                 */
                Future future = (Future)
                        this.payload4;
                if (future != null) {
                    // cancel(false) does not interrupt a future that is already running.
                    future.cancel(false);
                }
                Future future2 = (Future)
                        this.payload5;
                if (future2 != null) {
                    future2.cancel(false);
                }
                transport.TaskRecord taskRecord =
                        (transport.TaskRecord) this.payload1;
                /**
                 * taskRecord.owner.registry is cast to TaskRegistry. The holder's own registry
                 * field is later cast the same way to reach closeListener.
                 */
                sync.PagerHolder pagerHolder = ((transport.TaskRegistry) taskRecord.owner.registry).holder;
                lifecycle.PendingCloseable pendingCloseable;
                /**
                 * The holder's lock covers both the removal and the read of the pending closeable,
                 * so the two cannot interleave with another removal.
                 */
                synchronized (pagerHolder.lock) {
                    ((HashSet) pagerHolder.tasks).remove(
                            taskRecord
                    );
                    // The last removal takes the pending closeable and swaps in a fresh set, all
                    // under the lock.
                    if (((HashSet) pagerHolder.tasks).isEmpty()) {
                        // Example: removing the only remaining record empties the set, so pending
                        // is taken and a new empty set replaces the old one. With another record
                        // left, pendingCloseable stays null.
                        pendingCloseable = (lifecycle.PendingCloseable) pagerHolder.pending;
                        pagerHolder.tasks = new HashSet<>();
                    } else {
                        pendingCloseable = null;
                    }
                }
                // The closeable is handled after the lock is released, so the handler never runs
                // while holding pagerHolder.lock.
                if (pendingCloseable != null) {
                    ((transport.TaskRegistry) pagerHolder.registry).closeListener.handle(
                            pendingCloseable
                    );
                    return;
                }
                return;
            default:
                /**
                 * In the default case payload2 must be both a TaskRunnerState and a ModelResource,
                 * since it is cast to each below.
                 */
                tasks.TaskRunnerState runnerState = (tasks.TaskRunnerState) this.payload2;
                CallbackAdapter callbackAdapter = (CallbackAdapter) this.payload3;
                DispatchHolder dispatchHolder = (DispatchHolder) this.payload4;
                Callable callable = (Callable) this.payload5;
                callbacks.TaskListener taskListener = (callbacks.TaskListener) this.payload1;
                /**
                 * getClass() is called only to throw NullPointerException at once when payload2 is
                 * null.
                 */
                runnerState.getClass();
                // If the task was cancelled before any work starts, the session is reset and no
                // result or exception is delivered.
                if (((callbacks.CancellationState) callbackAdapter.cancellation).isCanceled()) {
                    // resetSession is called on every cancelled path, each time just before
                    // returning without a result.
                    dispatchHolder.resetSession();
                    return;
                }
                try {
                    Object result;
                    // The inner try covers the model load as well as call, so a RuntimeException
                    // from either is wrapped.
                    try {
                        // The model is loaded only while the flag is unset, and the flag is set
                        // only after load returns.
                        if (!((AtomicBoolean) runnerState.initialized).get()) {
                            // The runner state is also cast to ModelResource and used as the
                            // monitor, so load calls on the same resource never overlap.
                            models.ModelResource handle = (models.ModelResource) runnerState;
                            synchronized (handle) {
                                handle.model.load();
                            }
                            ((AtomicBoolean) runnerState.initialized).set(true);
                        }
                        // Checked again because loading can take long enough for a cancellation to
                        // arrive.
                        if (((callbacks.CancellationState) callbackAdapter.cancellation).isCanceled()) {
                            // A cancellation seen after loading still leaves the initialized flag
                            // set, so the next run skips the load.
                            dispatchHolder.resetSession();
                            return;
                        }
                        // If cancellation arrives while the callable runs, its result is dropped
                        // by the check below.
                        result = callable.call();
                    } catch (RuntimeException e3) {
                        // A runtime failure is wrapped with code 13 before it reaches the outer
                        // handler.
                        throw new errors.TaskException("Internal error has occurred when executing ML Kit tasks", 13, e3);
                    }
                    if (((callbacks.CancellationState) callbackAdapter.cancellation).isCanceled()) {
                        dispatchHolder.resetSession();
                        return;
                    } else {
                        // The listener receives the result only when none of the three
                        // cancellation checks saw a cancellation.
                        taskListener.setResult(result);
                        return;
                    }
                } catch (Exception e4) {
                    // Cancellation also wins over a failure: the listener hears nothing once the
                    // task is cancelled.
                    if (((callbacks.CancellationState) callbackAdapter.cancellation).isCanceled()) {
                        dispatchHolder.resetSession();
                        return;
                    } else {
                        // e4 is either the code 13 TaskException wrapping a runtime failure, or a
                        // checked exception thrown by call.
                        taskListener.setException(e4);
                        return;
                    }
                }
    /**
     * Arguments map to payload2 through payload5, then payload1, which is the order used by the
     * default case.
     */
    public MultiTaskRunnable(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, int i) {
        // Example: new MultiTaskRunnable(a, b, c, d, e, 4) gives taskType 4, with payload2 a,
        // payload3 b, payload4 c, payload5 d and payload1 e.
        this.taskType = i;
        this.payload2 = obj;
        this.payload3 = obj2;
        this.payload4 = obj3;
        this.payload5 = obj4;
        this.payload1 = obj5;
    }


