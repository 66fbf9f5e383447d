// Library internals moved out of src/main/java/com/dorterio/mangatranslator/ui/process/ProcessActivity.java (ItemTouchHelper.attachToRecyclerView written out; now the real call): unreached by the app. Not built.
import w0.o;
import w0.p_2;
import w0.q_2;
import w0.r_2;
import w0.s_2;
import X3.c_2;
        // Attach the drag helper to the image list, detaching it from any previous list first
        ActivityAdapter dragAdapter = new ActivityAdapter(this);
        s_2 itemTouchDragCallback = new s_2(dragAdapter);
        RecyclerView recyclerView = imagesRecyclerView;
        RecyclerView recyclerView2 = itemTouchDragCallback.r;
        /**
         * Attaching to the list it already holds returns at once, so a repeated call never
         * registers the helper twice.
         */
        if (recyclerView2 == recyclerView) { return; }
        o listener = itemTouchDragCallback.z;
        /**
         * Teardown runs only when the helper already holds a different list. It undoes the A and M
         * additions that the attach branch below makes and clears the helper's pending state
         * before the new list is stored.
         */
        if (recyclerView2 != null) {
            recyclerView2.X(itemTouchDragCallback);
            RecyclerView recyclerView3 = itemTouchDragCallback.r;
            recyclerView3.A.remove(listener);
            // B is cleared only while it still points at this helper's listener, so another
            // listener held there is left alone.
            if (recyclerView3.B == listener) { recyclerView3.B = null; }
            ArrayList arrayList = itemTouchDragCallback.r.M;
            if (arrayList != null) { arrayList.remove(itemTouchDragCallback); }
            ArrayList arrayList2 = itemTouchDragCallback.p;
            for (int size = arrayList2.size() - 1; size >= 0; size--) {
                p_2 animation = (p_2) arrayList2.get(0);
                animation.g.cancel();
                itemTouchDragCallback.m.getClass();
                q_2.a(animation.e);
            }
            arrayList2.clear();
            itemTouchDragCallback.w = null;
            // The velocity tracker is recycled to its pool and dropped, so a later gesture obtains
            // a fresh one.
            VelocityTracker velocityTracker = itemTouchDragCallback.t;
            if (velocityTracker != null) {
                velocityTracker.recycle();
                itemTouchDragCallback.t = null;
            }
            r_2 gestureListener = itemTouchDragCallback.y;
            if (gestureListener != null) {
                gestureListener.a = false;
                itemTouchDragCallback.y = null;
            }
            if (itemTouchDragCallback.x != null) { itemTouchDragCallback.x = null; }
        }
        /**
         * The new list is stored before the null check, so passing null only detaches: teardown
         * runs and nothing is registered again.
         */
        itemTouchDragCallback.r = recyclerView;
        if (recyclerView != null) {
            Resources resources = recyclerView.getResources();
            itemTouchDragCallback.f = resources.getDimension(2131099829);
            itemTouchDragCallback.g = resources.getDimension(2131099828);
            // Touch slop comes from the list's own context, scaled for its display density.
            itemTouchDragCallback.q = ViewConfiguration.get(itemTouchDragCallback.r.getContext()).getScaledTouchSlop();
            itemTouchDragCallback.r.g(itemTouchDragCallback);
            itemTouchDragCallback.r.A.add(listener);
            RecyclerView recyclerView4 = itemTouchDragCallback.r;
            // M is created on first use, so the add below never meets a null list.
            if (recyclerView4.M == null) { recyclerView4.M = new ArrayList();
            }
            recyclerView4.M.add(itemTouchDragCallback);
            itemTouchDragCallback.y = new r_2(itemTouchDragCallback);
            Context context = itemTouchDragCallback.r.getContext();
            r_2 gestureListener = itemTouchDragCallback.y;
            c_2 detectorCompat = new c_2();
            // A null handler makes GestureDetector use the calling thread's looper, so this must
            // run on a thread that has one, such as the main thread.
            detectorCompat.l = new GestureDetector(context, gestureListener, null);
            itemTouchDragCallback.x = detectorCompat;
        }
