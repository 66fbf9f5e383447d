// Stand-in for Firebase Storage's StorageTask: a play-services Task with progress and pause listeners, run against the local storage folder.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.TaskExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The transfer runs when the task is made; its outcome goes through a TaskCompletionSource, so
 * listeners added without an executor run on the main looper. A progress listener added late
 * still gets the latest progress once.
 */
public abstract class StorageTask<ResultT extends StorageTask.SnapshotBase> extends Task<ResultT> {
    /** What every snapshot of a transfer carries: its task, error and progress. */
    public static class SnapshotBase {
        private final StorageTask<?> task;
        private final Exception error;
        private final long bytesTransferred;
        private final long totalByteCount;

        SnapshotBase(StorageTask<?> task, Exception error, long bytesTransferred, long totalByteCount) {
            this.task = task;
            this.error = error;
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }

        public Exception getError() {
            return error;
        }

        public StorageReference getStorage() {
            return task.reference;
        }

        public StorageTask<?> getTask() {
            return task;
        }
    }

    private static final class Registered<L> {
        final Executor executor;
        final L listener;

        Registered(Executor executor, L listener) {
            this.executor = executor;
            this.listener = listener;
        }
    }

    final StorageReference reference;
    private final TaskCompletionSource<ResultT> source = new TaskCompletionSource<>();
    private final Task<ResultT> task = source.getTask();
    private final List<Registered<OnProgressListener<? super ResultT>>> progressListeners = new ArrayList<>();
    private final List<Registered<OnPausedListener<? super ResultT>>> pausedListeners = new ArrayList<>();
    private ResultT latest;

    StorageTask(StorageReference reference) {
        this.reference = reference;
    }

    /** Does the transfer, reporting progress and then success or failure. */
    abstract void run();

    void progress(ResultT snapshot) {
        List<Registered<OnProgressListener<? super ResultT>>> listeners;
        synchronized (this) {
            latest = snapshot;
            listeners = new ArrayList<>(progressListeners);
        }
        for (Registered<OnProgressListener<? super ResultT>> registered : listeners) {
            registered.executor.execute(() -> registered.listener.onProgress(snapshot));
        }
    }

    void succeed(ResultT snapshot) {
        synchronized (this) {
            latest = snapshot;
        }
        source.setResult(snapshot);
    }

    void fail(ResultT snapshot, Exception error) {
        synchronized (this) {
            latest = snapshot;
        }
        source.setException(error);
    }

    public ResultT getSnapshot() {
        synchronized (this) {
            return latest;
        }
    }

    public StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        return addOnProgressListener(TaskExecutors.MAIN_THREAD, listener);
    }

    public StorageTask<ResultT> addOnProgressListener(Executor executor, OnProgressListener<? super ResultT> listener) {
        ResultT current;
        synchronized (this) {
            progressListeners.add(new Registered<>(executor, listener));
            current = latest;
        }
        if (current != null) {
            executor.execute(() -> listener.onProgress(current));
        }
        return this;
    }

    public StorageTask<ResultT> addOnPausedListener(OnPausedListener<? super ResultT> listener) {
        return addOnPausedListener(TaskExecutors.MAIN_THREAD, listener);
    }

    public StorageTask<ResultT> addOnPausedListener(Executor executor, OnPausedListener<? super ResultT> listener) {
        synchronized (this) {
            // Paused listeners are stored but never called, because this stub's transfers never
            // pause; in Firebase they run when pause() takes effect.
            pausedListeners.add(new Registered<>(executor, listener));
        }
        return this;
    }

    public StorageTask<ResultT> removeOnProgressListener(OnProgressListener<? super ResultT> listener) {
        synchronized (this) {
            progressListeners.removeIf(registered -> registered.listener == listener);
        }
        return this;
    }

    public StorageTask<ResultT> removeOnPausedListener(OnPausedListener<? super ResultT> listener) {
        synchronized (this) {
            pausedListeners.removeIf(registered -> registered.listener == listener);
        }
        return this;
    }

    /** The transfer has already run, so there is nothing left to pause, resume or cancel. */
    public boolean pause() {
        return false;
    }

    public boolean resume() {
        return false;
    }

    public boolean cancel() {
        // The source only ever gets a result or an exception, never a cancel, so isCanceled stays
        // false and canceled listeners never run here.
        return false;
    }

    public boolean isPaused() {
        return false;
    }

    public boolean isInProgress() {
        // run() finishes inside the call that made the task, so this is already false when the
        // caller gets the task, unlike Firebase, where it stays true while the transfer is going
        // on.
        return !task.isComplete();
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(Activity activity, OnSuccessListener<? super ResultT> listener) {
        task.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(Executor executor, OnSuccessListener<? super ResultT> listener) {
        task.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(Activity activity, OnFailureListener listener) {
        task.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(Executor executor, OnFailureListener listener) {
        task.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        task.addOnCompleteListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnCompleteListener(Activity activity, OnCompleteListener<ResultT> listener) {
        task.addOnCompleteListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnCompleteListener(Executor executor, OnCompleteListener<ResultT> listener) {
        task.addOnCompleteListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnCanceledListener(OnCanceledListener listener) {
        task.addOnCanceledListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnCanceledListener(Activity activity, OnCanceledListener listener) {
        task.addOnCanceledListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnCanceledListener(Executor executor, OnCanceledListener listener) {
        task.addOnCanceledListener(executor, listener);
        return this;
    }

    @Override
    public <R> Task<R> continueWith(Continuation<ResultT, R> continuation) {
        return task.continueWith(continuation);
    }

    @Override
    public <R> Task<R> continueWith(Executor executor, Continuation<ResultT, R> continuation) {
        return task.continueWith(executor, continuation);
    }

    @Override
    public <R> Task<R> continueWithTask(Continuation<ResultT, Task<R>> continuation) {
        return task.continueWithTask(continuation);
    }

    @Override
    public <R> Task<R> continueWithTask(Executor executor, Continuation<ResultT, Task<R>> continuation) {
        return task.continueWithTask(executor, continuation);
    }

    @Override
    public <R> Task<R> onSuccessTask(SuccessContinuation<ResultT, R> continuation) {
        return task.onSuccessTask(continuation);
    }

    @Override
    public <R> Task<R> onSuccessTask(Executor executor, SuccessContinuation<ResultT, R> continuation) {
        return task.onSuccessTask(executor, continuation);
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public ResultT getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> ResultT getResult(Class<X> exceptionType) throws X {
        return task.getResult(exceptionType);
    }

    @Override
    public boolean isCanceled() {
        return task.isCanceled();
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }
}
