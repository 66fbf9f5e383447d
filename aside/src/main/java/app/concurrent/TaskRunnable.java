// Library internals moved out of src/main/java/app/concurrent/TaskRunnable.java: nothing in the app constructs or calls them. Not built.
import android.app.Service;
import android.app.job.JobParameters;
import android.content.ComponentName;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import appcore.AppHandle;
import async.CancellationState;
import async.CompleteListener;
import async.ContinuationFunction;
import async.ContinuationTask;
import async.FailureListener;
import async.ListenerEntry;
import async.QueryExecutor;
import async.ResultContinuation;
import async.SuccessListener;
import async.TaskExecutionException;
import async.TaskListener;
import async.TaskResult;
import auth.TokenHelper;
import app.browse.DispatchHolder;
import cache.DetectorCache;
import cache.RecognizerCache;
import common.Checks;
import connection.ConnectionStatus;
import connectivity.NetworkBroadcastReceiver;
import connectivity.NetworkListener;
import draw.DrawWatcher;
import errors.ProcessingException;
import executor.SerialExecutor;
import jobs.ExceptionHandling;
import jobs.StateEntry;
import jobs.StateHandler;
import jobs.TaskDispatcher;
import model.ModelResource;
import model.TaskQueue;
import monitor.ConnectivityMonitor;
import network.StorageRequest;
import recycler.ItemAnimation;
import recycler.SwipeAnimation;
import recycler.TouchHelper;
import refs.TrackedReference;
import scheduling.LimitedQueue;
import scope.EmptyContext;
import startup.StartupState;
import sync.WaitSegment;
import app.tasks.DispatchTask;
import threading.InlineExecutor;
import util.MainThread;
import com.google.firebase.storage.s_2;
import java.lang.ref.ReferenceQueue;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
    /**
     * Kind 2 queues task on core. holder is only null-checked and is not kept.
     */
    public TaskRunnable(DispatchHolder holder, ServiceCore core, Runnable task) {
        kind = 2;
        payload = core;
        target = task;
        // Every field is assigned before the null check, so a null holder throws
        // NullPointerException from the constructor, before any TaskRunnable is handed out;
        // payload holds the core and target holds the task, the reverse of most other kinds.
        Objects.requireNonNull(holder);
    }

    /**
     * Kind 1 handles a failed connection: the run branch clears the config's service and then
     * either schedules a retry or calls handleFailure, depending on status.code.
     */
    public TaskRunnable(ConnectorHost host, ConnectionStatus status) {
        kind = 1;
        payload = status;
        Objects.requireNonNull(host);
        target = host;
    }

    /**
     * Kind 0 forwards name to host.config.onDisconnected when run; the host itself is only the
     * route to its config.
     */
    public TaskRunnable(ConnectorHost host, ComponentName name) {
        kind = 0;
        payload = name;
        Objects.requireNonNull(host);
        target = host;
    }

    /**
     * Kind 8 applies entry.handle, as a ContinuationFunction, to result and stores the outcome or
     * the cancellation in entry.receiver.
     */
    public TaskRunnable(ListenerEntry entry, TaskResult result) {
        kind = 8;
        payload = result;
        Objects.requireNonNull(entry);
        target = entry;
    }

    /**
     * The marker argument only selects the overload: byte gives kind 10 (complete listener), char
     * gives 11 (failure listener) and int gives 12 (success listener). Its value is ignored.
     */
    public TaskRunnable(ListenerEntry entry, TaskResult result, byte marker) {
        kind = 10;
        payload = result;
        Objects.requireNonNull(entry);
        target = entry;
    }

    public TaskRunnable(ListenerEntry entry, TaskResult result, char marker) {
        kind = 11;
        payload = result;
        Objects.requireNonNull(entry);
        target = entry;
    }

    public TaskRunnable(ListenerEntry entry, TaskResult result, int marker) {
        kind = 12;
        payload = result;
        Objects.requireNonNull(entry);
        target = entry;
    }

    /**
     * Kind 9 applies a ContinuationFunction to the whole TaskResult. The byte overload, kind 13,
     * passes only getResult() to a ResultContinuation.
     */
    public TaskRunnable(ContinuationTask continuationTask, TaskResult result) {
        kind = 9;
        payload = result;
        Objects.requireNonNull(continuationTask);
        target = continuationTask;
    }

    public TaskRunnable(ContinuationTask continuationTask, TaskResult result, byte marker) {
        kind = 13;
        payload = result;
        Objects.requireNonNull(continuationTask);
        target = continuationTask;
    }

    /**
     * payload starts null. drainQueue keeps the runnable it is running in payload, and toString
     * reports it.
     */
    public TaskRunnable(SerialExecutor executor) {
        // Kind 17 is the worker for one SerialExecutor; target stays that executor, while payload
        // changes as drainQueue moves from task to task.
        kind = 17;
        target = executor;
    }


    /**
     * marker is ignored; this always builds kind 24.
     */
    public TaskRunnable(TouchHelper helper, SwipeAnimation animation, int marker) {
        kind = 24;
        target = helper;
        payload = animation;
    }

    /**
     * Drops one reference to the model resource. The check fails if the count goes below zero, so
     * extra releases are caught instead of silently going negative. Only the call that reaches 0
     * releases the resources, under the resource's lock, and marks the resource inactive. closed
     * is static, so setting it affects every ModelResource. The two caches are cleared and the
     * listener is completed with null on every call, not only the last one.
     */
    private void releaseAndComplete() {
        // Kind 27 expects the ModelResource in payload and the TaskListener in target; any other
        // types fail here with ClassCastException before the count is touched.
        ModelResource modelResource = (ModelResource) payload;
        TaskListener taskListener = (TaskListener) target;
        // Example: with refCount 2 the first call leaves 1 and releases nothing, the second leaves
        // 0 and releases, and a third would reach -1 and fail the check below.
        int remaining = ((AtomicInteger) modelResource.refCount).decrementAndGet();
        // A failed check throws before the caches are cleared, so an extra release never completes
        // the listener a second time.
        Checks.checkState(remaining >= 0);
        if (remaining == 0) {
            synchronized (modelResource) {
                ModelResource.closed = true;
                modelResource.resources.release();
            }
            ((AtomicBoolean) modelResource.active).set(false);
        }
        DetectorCache.entries.clear();
        RecognizerCache.entries.clear();
        taskListener.setResult(null);
    }

    /**
     * Runs the executor's queued runnables one at a time on this thread until the queue is empty.
     * State 4 means a drain is already in progress, so a second worker returns at once. runCount
     * goes up once per drain, not once per task. Polling and the state changes happen under the
     * queue lock.
     */
    public void drainQueue() {
        // started makes the state check and the runCount increment happen only on the first pass,
        // although the queue lock is taken again on every pass.
        boolean started = false;
        boolean interrupted = false;
        try {
            while (true) {
                // The lock is held only while polling and changing state; each task runs outside
                // it, so other threads can enqueue while a task is running.
                synchronized (((SerialExecutor) target).queue) {
                    if (!started) {
                        SerialExecutor serial = (SerialExecutor) target;
                        if (serial.state == 4) {
                            // A second worker that arrives during a drain returns without touching
                            // runCount, and its queued task is picked up by the drain that is
                            // already running.
                            return;
                        }
                        serial.runCount++;
                        serial.state = 4;
                        started = true;
                    }
                    // When the queue is empty, state goes back to 1 under the same lock as this
                    // poll. No task can be left queued while the state still reads 4.
                    payload = (Runnable) ((SerialExecutor) target).queue.poll();
                    if (payload == null) {
                        ((SerialExecutor) target).state = 1;
                        return;
                    }
                }
                // Clears the interrupt flag before each task so that one task's interrupt does not
                // reach the next. The flag is remembered and restored when the drain ends.
                interrupted |= Thread.interrupted();
                // payload is read again inside the catch, so the log message names the runnable
                // that threw, even though finally clears it afterwards.
                try {
                    ((Runnable) payload).run();
                } catch (RuntimeException e) {
                    // A RuntimeException is logged and draining continues. An Error propagates out
                    // of drainQueue (see kind 17).
                    SerialExecutor.logger.log(Level.SEVERE, "Exception while executing runnable " + (Runnable) payload, e);
                } finally {
                    // Cleared so that toString shows the executor state rather than a finished
                    // runnable.
                    payload = null;
                }
            }
        } finally {
            // The interrupt flag is restored on every exit, including an Error thrown by a task,
            // so the caller still sees any interrupt that arrived during the drain.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
            case 0: {
                ConnectorHost host = ((ConnectorHost) target);

                ComponentName cn = (ComponentName) payload;

                // onDisconnected receives the component name that was stored when this runnable
                // was built.
                host.config.onDisconnected(cn);
                break;
            }
            // Kind 1 first drops the service reference. Status code 7777 schedules a retry after
            // the configured delay, in milliseconds, on a single-thread scheduled pool that is
            // created on first use. Any other code goes to handleFailure.
            case 1: {
                ConnectorHost host = ((ConnectorHost) target);

                ConfigManager config = host.config;
                // The service reference is cleared before the status is checked, so it is dropped
                // on both the retry path and the failure path.
                config.service = null;

                ConnectionStatus status = (ConnectionStatus) payload;

                // Example: code 7777 wraps this same runnable in a DispatchTask and schedules it
                // after retryDelay milliseconds; any other code, such as 0, goes straight to
                // handleFailure.
                if (status.code == 7777) {
                    if (config.retryExecutor == null) {
                        // The pool is created once and kept in config, so later retries reuse its
                        // single thread and run one after another.
                        config.retryExecutor = Executors.newScheduledThreadPool(1);
                    }
                    // retryDelay is read with get(null) and unboxed, so a null value would throw
                    // NullPointerException here instead of scheduling anything.
                    config.retryExecutor.schedule(new DispatchTask(19, this),
                            ((Long) Constants.retryDelay.get(null)).longValue(), TimeUnit.MILLISECONDS);
                }

                else config.handleFailure();

                break;
            }
            // Kind 2 checks initialisation and the worker thread before queuing. pendingTasks is
            // created on first use.
            case 2: {
                ServiceCore core = ((ServiceCore) payload);

                core.ensureInitialized();
                core.getHost().checkWorkerThread();
                if (core.pendingTasks == null) core.pendingTasks = new ArrayList();
                // The task is added before processPending, so that same call can already run it.
                core.pendingTasks.add((Runnable) target);
                core.processPending();
                break;
            }
            // Kind 3 expects the JobParameters in target and finishes that job through the
            // holder's service.
            case 3: {
                // Here payload holds the holder and target holds the JobParameters of the job
                // being finished.
                DispatchHolder dispatchHolder = (DispatchHolder) payload;

                // Logged at verbose level before the job is finished.
                Log.v("FA", "[sgtm] " + "AppMeasurementJobService processed last Scion upload request.");
                ((JobHost) ((Service) dispatchHolder.service)).finishJob((JobParameters) target);
                break;
            }
            case 5: {
                // In kind 5 the handler is in target and the entry in payload; kind 6 swaps this,
                // with the handler in payload and the segment in target.
                StateHandler handler = (StateHandler) target;

                handler.handleState((StateEntry) payload);
                break;
            }
            case 6: {
                StateHandler handler = (StateHandler) payload;

                handler.handleSegment((WaitSegment) target);
                break;
            }
            // Kind 7 must run on the main thread. It marks the first draw, detaches the draw
            // listener in payload from the view in target, and clears the stored listeners.
            case 7: {
                StartupState startupState = StartupState.getInstance();

                // The getClass call only makes a null instance throw NullPointerException before
                // any state is touched.
                startupState.getClass();
                MainThread.check();
                // firstDraw is set before the watcher's own drawn flag, and both are set before
                // the listener is removed.
                startupState.firstDraw.set(true);
                ((DrawWatcher) target).state.drawn = true;

                View view = ((DrawWatcher) target).view;

                DrawWatcher listener = (DrawWatcher) payload;

                // The removed listener is the one kept in payload, which the view's observer must
                // still hold for the removal to have any effect.
                view.getViewTreeObserver().removeOnDrawListener(listener);
                ((DrawWatcher) target).state.listeners.clear();
                break;
            }
            // Kind 8 passes cancellation of the source on as cancellation. Otherwise the return
            // value of apply becomes the receiver's result. A TaskExecutionException whose cause
            // is an Exception is unwrapped, so the receiver sees the underlying failure. Any other
            // cause leaves the wrapper itself stored.
            case 8: {
                TaskResult result = (TaskResult) payload;

                // Cancellation is checked first, so apply is never called on a canceled source.
                boolean canceled = result.isCanceled();
                ListenerEntry entry = (ListenerEntry) target;

                if (canceled) {

                    ((CancellationState) entry.receiver).setCanceled();

                } else {

                    Object taskResult;
                    try {
                        // apply receives the whole TaskResult rather than its value, so the
                        // function can inspect failures too.
                        taskResult = ((ContinuationFunction) entry.handle).apply(result);

                    } catch (TaskExecutionException e) {

                        if (e.getCause() instanceof Exception) {
                            Exception exception = (Exception) e.getCause();

                            ((CancellationState) entry.receiver).setException(exception);
                            // Each break leaves the switch, so setResult below is reached only
                            // when apply returned normally.
                            break;
                        }

                        ((CancellationState) entry.receiver).setException(e);

                        break;
                    } catch (Exception e) {

                         ((CancellationState) entry.receiver).setException(e);

                         break;
                    }

                    ((CancellationState) entry.receiver).setResult(taskResult);
                }
                break;
            }
            // Kind 9: the continuation returns another TaskResult. continuationTask listens to it
            // through the direct executor, so the outcome is forwarded on whatever thread
            // completes it. A null return is reported as a NullPointerException failure.
            case 9: {
                ContinuationTask continuationTask = (ContinuationTask) target;

                TaskResult next;
                try {
                    // The cast requires apply to return a TaskResult; another type throws
                    // ClassCastException, which the last catch turns into a failure.
                    next = (TaskResult) ((ContinuationFunction) continuationTask.continuation).apply(
                            (TaskResult) payload);
                } catch (TaskExecutionException e) {
                    if (e.getCause() instanceof Exception) {
                        Exception exception = (Exception) e.getCause();

                        continuationTask.result.setException(exception);
                        break;
                    }

                    continuationTask.result.setException(e);
                    break;
                } catch (Exception e) {
                    continuationTask.result.setException(e);
                    break;
                }

                // In this branch, exceptions thrown by apply go straight to
                // continuationTask.result. Only a null return goes through onFailure.
                if (next == null) {
                    continuationTask.onFailure(new NullPointerException("Continuation returned null"));
                }

                else {
                    InlineExecutor direct = QueryExecutor.direct;

                    // All three listeners point at continuationTask, so whichever way next
                    // completes is forwarded to it.
                    next.addSuccessListener(direct, continuationTask);
                    next.addFailureListener(direct, continuationTask);
                    next.addCancelListener(direct, continuationTask);
                }
                break;
            }
            // Kinds 10–12 read the receiver and call it while holding entry.handle. A null
            // receiver means nothing is called.
            case 10: {
                ListenerEntry entry = (ListenerEntry) target;

                // The lock is held while the listener runs, so a listener that blocks also blocks
                // anything else waiting on entry.handle.
                synchronized (entry.handle) {
                    CompleteListener listener = (CompleteListener) entry.receiver;
                    if (listener != null) {
                        // The whole TaskResult is passed, so a complete listener is told about
                        // success, failure and cancellation alike.
                        listener.onComplete((TaskResult) payload);
                    }
                }
                break;
            }
            case 11: {
                ListenerEntry entry = (ListenerEntry) target;

                synchronized (entry.handle) {
                    FailureListener listener = (FailureListener) entry.receiver;
                    if (listener != null) {
                        // A failure notification requires the result to carry an exception;
                        // checkNotNull enforces this.
                        Exception exception = ((TaskResult) payload).getException();
                        Checks.checkNotNull(exception);
                        listener.onFailure(exception);
                    }
                }
                break;
            }
            case 12: {
                ListenerEntry entry = (ListenerEntry) target;

                synchronized (entry.handle) {
                    SuccessListener listener = (SuccessListener) entry.receiver;

                    if (listener != null) {
                        // Only the value is passed; a null result reaches onSuccess as null.
                        listener.onSuccess(((TaskResult) payload).getResult());
                    }
                }
                break;
            }
            // Kind 13 differs from kind 9 in two ways: errors are routed through onFailure, and a
            // CancellationException cancels instead of failing.
            case 13: {
                ContinuationTask continuationTask = (ContinuationTask) target;

                TaskResult next;
                try {
                    // then receives only getResult(), not the TaskResult, so it cannot see the
                    // source's exception or cancellation.
                    next = ((ResultContinuation) continuationTask.continuation).then(((TaskResult) payload).getResult());
                } catch (TaskExecutionException e) {
                    if (e.getCause() instanceof Exception) {
                        continuationTask.onFailure((Exception) e.getCause());
                        break;
                    }
                    continuationTask.onFailure(e);
                    break;
                } catch (CancellationException e) {
                    // This catch comes after the TaskExecutionException catch, so a
                    // CancellationException is never unwrapped as a cause; it cancels directly.
                    continuationTask.onCanceled();
                    break;
                } catch (Exception e) {
                    continuationTask.onFailure(e);
                    break;
                }

                if (next == null) {
                    // As in kind 9, a null return is reported as a NullPointerException, but here
                    // it and every other error share the onFailure path.
                    continuationTask.onFailure(new NullPointerException("Continuation returned null"));
                } else {
                    InlineExecutor direct = QueryExecutor.direct;

                    next.addSuccessListener(direct, continuationTask);
                    next.addFailureListener(direct, continuationTask);
                    next.addCancelListener(direct, continuationTask);
                }
                break;
            }
            // Kind 14 stores the Callable's value or exception in payload. A Throwable that is not
            // an Exception is wrapped in a RuntimeException, so nothing escapes run().
            case 14: {
                CancellationState cancellationState = (CancellationState) payload;

                try {
                    // target must be a Callable and payload a CancellationState; call runs on the
                    // current thread and its value becomes the result.
                    cancellationState.setResult(((Callable) target).call());
                } catch (Exception e) {
                    cancellationState.setException(e);
                } catch (Throwable th) {
                    // Wrapping an Error keeps the state completed instead of leaving the Error to
                    // escape run.
                    cancellationState.setException(new RuntimeException(th));
                }
                break;
            }
            case 15: {
                s_2 storageTask = (s_2) target;

                // The getClass call only makes a null target throw NullPointerException before
                // prepare is called.
                storageTask.getClass();
                TokenHelper.prepare();
                // prepare runs before resolve, and the resolved string is passed on to perform
                // together with the handle's context.
                String resolved = TokenHelper.resolve(storageTask.o);
                AppHandle appHandle = storageTask.k.m.a;
                // ensureActive is called on the handle before its context is used by perform.
                appHandle.ensureActive();
                ((StorageRequest) payload).perform(appHandle.context, resolved);
                break;
            }
            // Kind 16 runs payload, then keeps taking tasks from the queue on this thread. A
            // Throwable from a task goes to ExceptionHandling and does not end the loop. Once 16
            // tasks have run, needsDispatch is asked before each further task, because count is
            // never reset. If it says yes, this runnable is handed back to the dispatcher with the
            // next task already in payload, and the thread is given up.
            case 16: {
                LimitedQueue queue;
                TaskDispatcher dispatcher;

                // count is local to this run, so a task that comes back through the dispatcher
                // starts counting again from 0.
                int count = 0;
                while (true) {
                    try {
                        ((Runnable) payload).run();
                    } catch (Throwable th) {
                        // Errors are caught here as well, so one failing task never stops the
                        // queue from being drained.
                        ExceptionHandling.handle(EmptyContext.INSTANCE, th);
                    }
                    queue = (LimitedQueue) target;
                    Runnable next = queue.nextTask();
                    if (next == null) {
                        return;
                    }
                    payload = next;
                    // Example: the first payload and the next 15 fetched tasks run without asking;
                    // when the 16th task is fetched, count reaches 16 and needsDispatch is asked
                    // before it runs.
                    if (++count < 16) {
                        continue;
                    }
                    dispatcher = queue.dispatcher;
                    if (dispatcher.needsDispatch(queue)) {
                        break;
                    }
                }
                // The pending task is in payload, so the dispatcher runs it when it runs this
                // runnable, and this thread returns without running it.
                dispatcher.dispatch(queue, this);
                return;
            }
            // If an Error escapes drainQueue, the state is reset to 1 under the queue lock before
            // rethrowing. Left at 4, every later drain would return without running anything.
            case 17: {
                try {
                    // The return skips the catch, so the state reset happens only when an Error
                    // escapes.
                    drainQueue();
                    return;
                } catch (Error e) {
                    synchronized (((SerialExecutor) target).queue) {
                        ((SerialExecutor) target).state = 1;
                    }

                    throw e;
                }
            }


            case 22: {
                ConnectivityMonitor monitor = (ConnectivityMonitor) target;

                NetworkListener listener = (NetworkListener) payload;

                // Kind 22 unregisters the callback in payload from the monitor's connectivity
                // manager; it must be the same object that was registered.
                monitor.connectivityManager.unregisterNetworkCallback(listener);

                break;
            }

            case 23: {
                ConnectivityMonitor monitor = (ConnectivityMonitor) target;

                NetworkBroadcastReceiver receiver = (NetworkBroadcastReceiver) payload;

                // Kind 23 does the same for a broadcast receiver, unregistering it from the
                // monitor's context.
                monitor.context.unregisterReceiver(receiver);

                break;
            }

            // Kind 24 acts only while the RecyclerView is set and its C flag is true, the swipe is
            // not overridden and the holder still has a position (not -1). It reposts itself while
            // the item animator is running or any tracked animation has not ended. It stops once
            // all have ended.
            case 24: {
                TouchHelper helper = (TouchHelper) target;

                RecyclerView r = helper.recyclerView;
                if (r != null && r.C) {
                    SwipeAnimation animation = (SwipeAnimation) payload;

                    if (!animation.overridden && animation.holder.getPosition() != -1) {
                        ItemAnimation itemAnimator = helper.recyclerView.getItemAnimator();
                        // While the animator is running, the scan below is skipped and control
                        // falls to the repost.
                        if (itemAnimator == null || !itemAnimator.isRunning()) {
                            ArrayList animations = helper.animations;
                            int size = animations.size();
                            int i = 0;
                            while (true) {
                                if (i >= size) {
                                    // The getClass call only makes a null callback throw; the
                                    // method then returns without reposting, so the polling stops.
                                    helper.callback.getClass();
                                    return;
                                }
                                if (!((SwipeAnimation) animations.get(i)).ended) {
                                    // One animation that has not ended is enough to stop the scan
                                    // and repost.
                                    break;
                                }
                                i++;
                            }
                        }
                        // The same runnable is posted again with the same payload, so the checks
                        // above are repeated on the next frame.
                        helper.recyclerView.post(this);
                    }
                }
                break;
            }
            // Kind 25 blocks on the reference queue until target is empty. A reference is cleared
            // only if removing it from owners succeeds, so a reference seen twice is handled once.
            // Interrupts are swallowed and do not end the loop.
            case 25: {
                Set set = (Set) target;

                ReferenceQueue q = (ReferenceQueue) payload;

                // isEmpty is checked only between removals, and remove() blocks without a timeout,
                // so the loop can wait for one more reference after the set is already empty.
                while (!set.isEmpty()) {
                    try {
                        TrackedReference reference = (TrackedReference) q.remove();

                        // remove returns false for a reference that is no longer in owners, so it
                        // is skipped without being cleared.
                        if (!reference.owners.remove(reference)) {
                            continue;
                        }

                        reference.clear();
                        // The getClass call only makes a null cleaner throw; the reference has
                        // already been cleared at this point.
                        reference.cleaner.getClass();
                    } catch (InterruptedException ignored) {}
                }
                break;
            }

            // Kind 26 passes a ProcessingException through unchanged. Any other Exception is
            // wrapped with code 13 and kept as the cause. Errors are not caught.
            case 26: {
                Callable callable = (Callable) payload;

                TaskListener taskListener = (TaskListener) target;

                Object call;
                try {
                    // call runs on this thread, and its outcome is reported through taskListener;
                    // a normal return reaches setResult below.
                    call = callable.call();
                }
                catch (ProcessingException e) {
                    taskListener.setException(e);
                    return;
                }
                catch (Exception e2) {
                    // The original exception is kept as the cause, so the underlying failure is
                    // still available to the receiver.
                    taskListener.setException(new ProcessingException("Internal error has occurred when executing ML Kit tasks",
                            13, e2));

                    return;
                }

                taskListener.setResult(call);
                break;
            }
            case 27: {

                releaseAndComplete();

                break;

            }

            // Any other kind runs target as the TaskQueue's only active task. The check fails if
            // another thread is already marked as running. runningThread is cleared and
            // scheduleNext called whether the task returns or throws. On a throw, any failure in
            // that cleanup is added as suppressed before the task's throwable is rethrown.
            default: {
                TaskQueue taskQueue = (TaskQueue) payload;

                // getAndSet records the current thread and reads the previous one in one atomic
                // step, so two threads cannot both see null and both run.
                Checks.checkState((Thread) ((AtomicReference) taskQueue.runningThread).getAndSet(Thread.currentThread()) == null);

                Runnable task = (Runnable) target;

                try {
                    task.run();
                } catch (Throwable t) {
                    try {
                        ((AtomicReference) taskQueue.runningThread).set(null);
                        taskQueue.scheduleNext();
                    } catch (Throwable suppressed) {
                        t.addSuppressed(suppressed);
                    }
                    // The task's own throwable is rethrown even if cleanup failed, so callers see
                    // the first failure rather than the cleanup error.
                    throw t;
                }
                ((AtomicReference) taskQueue.runningThread).set(null);
                taskQueue.scheduleNext();

                break;
            }

    @Override
    public String toString() {
        // Only kind 17 has its own text. It shows the running runnable if there is one, otherwise
        // the state name for 1–4, and "null" for any other state.
        switch (kind) {
            case 17: {
                Runnable runnable = (Runnable) payload;
                // A task that is running takes priority over the state, because drainQueue keeps
                // it in payload only while it runs.
                if (runnable != null) {
                    return "SequentialExecutorWorker{running=" + runnable + "}";
                }
                int state = ((SerialExecutor) target).state;
                String fallback = "null";
                // Example: state 3 gives "QUEUED" and state 4 gives "RUNNING"; state 0 or 5 falls
                // through to the literal "null".
                String stateName = state != 1 ? (state != 2 ? (state != 3 ? (state != 4 ? fallback : "RUNNING") : "QUEUED") : "QUEUING") : "IDLE";
                return "SequentialExecutorWorker{state=" + stateName + "}";
            }
        }
        // Every kind other than 17 uses Object's default text.
        return super.toString();
    }
