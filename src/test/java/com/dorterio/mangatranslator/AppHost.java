/*
 * Drives the app's activities under Robolectric so tests can walk from screen to screen as a user
 * would. The constructor clears state that outlives a single test: Firestore persistence, the
 * owned billing purchase, and the local engine server start. `launch` builds and sets up an
 * activity and records its name in `screens`. `follow` takes the intent an activity last started
 * and passes it to `launch`, so a test can chain screens. Work posted to the main looper runs only
 * when it is idled, so tests call `idle` or `until` after each action whose effects they then
 * check.
 */
package com.dorterio.mangatranslator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.EngineServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Test host: fresh stand-ins, following started activities as the system would, screenshots. */
public final class AppHost {
    /**
     * Simple names of every activity built through launch, in order; follow goes through launch,
     * so followed screens are listed as well.
     */
    public final List<String> screens = new ArrayList<>();

    public AppHost() throws Exception {
        FirebaseFirestore.getInstance().clearPersistence();
        BillingClient.setOwnedPurchaseForTest(null);
        EngineServer.start();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that {@code from} started last, as the system would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        // Idling first lets a start that was posted by a click or a callback happen before the
        // started intent is read.
        idle();
        // getNextStartedActivity removes the intent from the queue, so started(from) turns false
        // until from starts another activity.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        // The class comes from the intent's component, and the same intent, extras included, is
        // handed to launch.
        Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
        return launch(cls, next);
    }

    /** Whether {@code activity} started an activity that has not been followed yet. */
    public static boolean started(Activity activity) {
        // peekNextStartedActivity leaves the intent queued, so a later follow still finds it.
        return shadowOf(activity).peekNextStartedActivity() != null;
    }

    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() runs the activity through create, start and resume and makes it visible before
        // it is returned.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        screens.add(cls.getSimpleName());
        idle();
        return activity;
    }

    /** Draws the activity's window into a PNG. */
    public static File screenshot(Activity activity, File out) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects zero sizes, so a window that was never laid out (0x0) gives
        // a blank 1x1 PNG instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }

    /** Runs the main looper until {@code condition} holds (background work posts back to it); fails after 5 s. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of a 25 ms sleep, about 5 s in all; the sleep gives background threads
        // time, and the idle runs what they posted back to the main looper.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in 5 s");
        }
        // One more idle runs work posted in the same round that made the condition true.
        idle();
    }

    /** Lays a list out at 1080x4000 so that every row has its view (Robolectric's window is small). */
    public static RecyclerView laidOut(RecyclerView list) {
        idle();
        // EXACTLY specs impose 1080x4000 whatever the window's size, so the RecyclerView binds
        // enough rows to fill 4000 px.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Whether the app logged exactly {@code message}. */
    public static boolean logged(String message) {
        // The whole message must match, not a part of it; the tag and level are not checked.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
