package app.concurrent;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.dorterio.mangatranslator.model.BubbleModel;
import com.dorterio.mangatranslator.model.ResizeBitmapModel;
import com.dorterio.mangatranslator.model.tlx.TlxBlockModel;

import app.browse.CallbackAdapter;
import app.browse.DispatchHolder;
import app.recognition.BlockRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One runnable for several unrelated jobs chosen by taskType. The payload slots mean something
 * different in each case, so the cast in each case must match the constructor that built it.
 */
public final class MultiTaskRunnable implements Runnable {
    public final Object payload1;
    public final Object payload2;
    public final Object payload3;
    public final Object payload4;
    public final Object payload5;
    public final int taskType;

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
        this.taskType = 2;
        this.payload1 = packageName;
        this.payload2 = nsp;
        this.payload3 = requestInfo;
        this.payload4 = callback;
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
        this.taskType = 1;
        this.payload2 = atomicReference;
        this.payload1 = packageName;
        this.payload4 = packageName2;
        this.payload3 = requestInfo;
        this.payload5 = connector;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                TriggerCallback triggerCallback = (TriggerCallback)
                        this.payload5;
                ServiceWrapper serviceWrapper = (ServiceWrapper)
                        this.payload2;
                ServiceCore serviceCore = serviceWrapper.core;
                serviceCore.ensureInitialized();
                List triggerUris = serviceCore.getTriggerUris(
                        (RequestInfo) this.payload3,
                        (Bundle) this.payload4
                );
                try {
                    // A RemoteException is only logged. The callback then receives nothing for
                    // this request.
                    triggerCallback.onTriggerUris(triggerUris);
                    return;
                } catch (RemoteException e) {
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
                            properties = ConditionalPropertyStore.toBundles(rawProperties);
                            host.afterServiceCall();
                        }
                    } catch (RemoteException e2) {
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
                    throw th2;
                }
                ConditionalPropertyStore propertyStore = ((MeasurementManager) host.manager).propertyStore;
                MeasurementManager.requireComponent(propertyStore);
                propertyStore.deliverResult(measurementCallback, properties);
                return;
            case 4:
                for (transport.ActiveTask activeTask :
                        (Collection<transport.ActiveTask>) this.payload2) {
                    // This is an identity check: only the task held in payload3 keeps its listener
                    // open.
                    if (activeTask != this.payload3) {
                        activeTask.listener.close(
                                transport.TaskRecord.CLOSED_STATUS
                        );
                    }
                }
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
                sync.PagerHolder pagerHolder = ((transport.TaskRegistry) taskRecord.owner.registry).holder;
                lifecycle.PendingCloseable pendingCloseable;
                synchronized (pagerHolder.lock) {
                    ((HashSet) pagerHolder.tasks).remove(
                            taskRecord
                    );
                    // The last removal takes the pending closeable and swaps in a fresh set, all
                    // under the lock.
                    if (((HashSet) pagerHolder.tasks).isEmpty()) {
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
            case 3:
                detection.BubbleDetector bubbleDetector = (detection.BubbleDetector)
                        this.payload1;
                // Fails here with a NullPointerException if the detector is null.
                bubbleDetector.getClass();
                ResizeBitmapModel resizeBitmapModel = (ResizeBitmapModel)
                        this.payload2;
                // The bitmap must be at least 1024x1024, because getPixel throws for coordinates
                // outside it.
                Bitmap resizeBitmap = resizeBitmapModel.getBitmap();
                // 1024x1024 RGB input, each channel as a float in [0, 1]
                ByteBuffer inputBuffer = ByteBuffer.allocateDirect(
                        12582912
                );
                // 12582912 bytes = 1024 × 1024 pixels × 3 channels × 4 bytes per float. The buffer
                // is direct and in native byte order.
                inputBuffer.order(
                        ByteOrder.nativeOrder()
                );
                for (int y = 0; y < 1024; y++) {
                    for (int x = 0; x < 1024; x++) {
                        // Red, green and blue come from bits 16, 8 and 0; alpha is dropped.
                        int pixel = resizeBitmap.getPixel(x, y);
                        inputBuffer.putFloat(
                                ((float) (
                                        (pixel >> 16) &
                                                255
                                )) /
                                        255.0f
                        );
                        inputBuffer.putFloat(
                                ((float) (
                                        (pixel >> 8) &
                                                255
                                )) /
                                        255.0f
                        );
                        inputBuffer.putFloat(
                                ((float) (
                                        pixel & 255
                                )) /
                                        255.0f
                        );
                    }
                }
                // Writing leaves the position at the end of the buffer, so rewind it to 0 before
                // the buffer is read.
                inputBuffer.rewind();
                float[][][] output =
                        new float[1][300][6];
                ((org.tensorflow.lite.a_2) bubbleDetector
                        .interpreter).a(
                        inputBuffer,
                        output
                );
                ArrayList bubbles =
                        new ArrayList();
                for (float[] row : output[0]) {
                    // Column 4 is the confidence: rows at or above 0.25 are kept, and column 5
                    // becomes the class.
                    if (
                            !(row[4] < 0.25d)
                    ) {
                        // Columns 0 to 3 are scaled to 1024, have the padding removed, and are
                        // divided by the scale. For example, 0.5 with padX 112 and scale 0.5 gives
                        // (512 - 112) / 0.5 = 800.
                        RectF rectF = new RectF(
                                ((
                                        row[0] * 1024.0f
                                ) -
                                        ((float) resizeBitmapModel.getPadX())) / resizeBitmapModel.getScale(),
                                ((row[1] * 1024.0f) -
                                        ((float) resizeBitmapModel.getPadY())) / resizeBitmapModel.getScale(),
                                ((row[2] * 1024.0f) -
                                        ((float) resizeBitmapModel.getPadX())) / resizeBitmapModel.getScale(),
                                ((row[3] * 1024.0f) -
                                        ((float) resizeBitmapModel.getPadY())) / resizeBitmapModel.getScale()
                        );
                        BubbleModel bubbleModel = new BubbleModel(rectF, row[4], (int) row[5]);
                        bubbles.add(bubbleModel);
                    }
                }
                Log.d("Bubble3Recognition", "detectBubble: bubble sz: " + bubbles.size());
                Bitmap bitmap = (Bitmap) this.payload3;
                Log.d("Bubble3Recognition", "detectBubble: bitmap sz: " + bitmap.getWidth() + " " + bitmap.getHeight());
                ArrayList mergedFlags = new ArrayList();
                ArrayList subRectGroups = new ArrayList();
                ArrayList mergedBubbles = new ArrayList();
                // mergedBubbles, mergedFlags and subRectGroups grow together, so index i refers to
                // the same bubble in all three lists.
                boolean[] consumed = new boolean[bubbles.size()];
                // Merge intersecting detections into one bubble, keeping the original rects
                for (int i = 0; i < bubbles.size(); i++) {
                    if (!consumed[i]) {
                        RectF unionRect = ((BubbleModel) bubbles.get(i)).getRectF();
                        float conf = ((BubbleModel) bubbles.get(i)).getConf();
                        ArrayList groupRects = new ArrayList();
                        // Copies are kept so the growing union never changes the stored sub rects.
                        groupRects.add(new RectF(unionRect));
                        int groupSize = 1;
                        for (int j = i + 1; j < bubbles.size(); j++) {
                            // Each later detection is tested once, against the union as it stands
                            // at that point in the loop.
                            if (!consumed[j] && RectF.intersects(unionRect, ((BubbleModel) bubbles.get(j)).getRectF())) {
                                groupRects.add(new RectF(((BubbleModel) bubbles.get(j)).getRectF()));
                                unionRect.union(((BubbleModel) bubbles.get(j)).getRectF());
                                conf = Math.max(conf, ((BubbleModel) bubbles.get(j)).getConf());
                                consumed[j] = true;
                                groupSize++;
                            }
                        }
                        consumed[i] = true;
                        // A merged bubble takes the group's highest confidence and -1 as its
                        // class.
                        mergedBubbles.add(new BubbleModel(unionRect, conf, -1.0f));
                        mergedFlags.add(Boolean.valueOf(groupSize > 1));
                        subRectGroups.add(groupRects);
                    }
                }
                Log.d("Bubble3Recognition", "detectBubble: merged bubble sz: " + mergedBubbles.size());
                ArrayList blockList = new ArrayList();
                for (int i = 0; i < mergedBubbles.size(); i++) {
                    RectF bubbleRect = ((BubbleModel) mergedBubbles.get(i)).getRectF();
                    Log.d("Bubble3Recognition", "apply: bubble pos: " + bubbleRect.top + " " + bubbleRect.left + " " + bubbleRect.right + " " + bubbleRect.bottom);
                    // Negative coordinates are clamped to 0, and the cast truncates toward zero.
                    // No upper bound is applied.
                    TlxBlockModel blockModel = new TlxBlockModel(
                            new Rect((int) Math.max(bubbleRect.left, 0.0f), (int) Math.max(bubbleRect.top, 0.0f), (int) Math.max(bubbleRect.right, 0.0f), (int) Math.max(bubbleRect.bottom, 0.0f))
                    );
                    blockModel.setMerged((Boolean) mergedFlags.get(i));
                    ArrayList subRects = new ArrayList();
                    Iterator it = ((List) subRectGroups.get(i)).iterator();
                    while (it.hasNext()) {
                        RectF subRect = (RectF) it.next();
                        subRects.add(new Rect((int) Math.max(subRect.left, 0.0f), (int) Math.max(subRect.top, 0.0f), (int) Math.max(subRect.right, 0.0f), (int) Math.max(subRect.bottom, 0.0f)));
                    }
                    blockModel.setSubBubbleRects(subRects);
                    blockList.add(blockModel);
                }
                Log.d("Bubble3Recognition", "detectBubble: blockList sz: " + blockList.size());
                ((BlockRenderer) this.payload4).draw(blockList.iterator(), (Canvas) this.payload5);
                return;
            default:
                tasks.TaskRunnerState runnerState = (tasks.TaskRunnerState) this.payload2;
                CallbackAdapter callbackAdapter = (CallbackAdapter) this.payload3;
                DispatchHolder dispatchHolder = (DispatchHolder) this.payload4;
                Callable callable = (Callable) this.payload5;
                callbacks.TaskListener taskListener = (callbacks.TaskListener) this.payload1;
                runnerState.getClass();
                // If the task was cancelled before any work starts, the session is reset and no
                // result or exception is delivered.
                if (((callbacks.CancellationState) callbackAdapter.cancellation).isCanceled()) {
                    dispatchHolder.resetSession();
                    return;
                }
                try {
                    Object result;
                    try {
                        // The model is loaded only while the flag is unset, and the flag is set
                        // only after load returns.
                        if (!((AtomicBoolean) runnerState.initialized).get()) {
                            models.ModelResource handle = (models.ModelResource) runnerState;
                            synchronized (handle) {
                                handle.model.load();
                            }
                            ((AtomicBoolean) runnerState.initialized).set(true);
                        }
                        // Checked again because loading can take long enough for a cancellation to
                        // arrive.
                        if (((callbacks.CancellationState) callbackAdapter.cancellation).isCanceled()) {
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
                        taskListener.setException(e4);
                        return;
                    }
                }
        }
    }

    /**
     * Arguments map to payload2 through payload5, then payload1, which is the order used by the
     * default case.
     */
    public MultiTaskRunnable(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, int i) {
        this.taskType = i;
        this.payload2 = obj;
        this.payload3 = obj2;
        this.payload4 = obj3;
        this.payload5 = obj4;
        this.payload1 = obj5;
    }


    /**
     * The boolean only selects this overload; here the arguments map to payload1 through payload5
     * in order.
     */
    public MultiTaskRunnable(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, int i, boolean z) {
        this.taskType = i;
        this.payload1 = obj;
        this.payload2 = obj2;
        this.payload3 = obj3;
        this.payload4 = obj4;
        this.payload5 = obj5;
    }
}
