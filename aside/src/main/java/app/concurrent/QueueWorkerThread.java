/*
 * Runs prioritized tasks on a thread that the scheduler holds as either its general or its network
 * worker. The thread takes a permit from the scheduler's semaphore, drains its queue, and waits up
 * to 30 seconds when idle. If the queue is still empty after that wait, it retires: it returns the
 * permit, wakes threads waiting on threadLock and clears the scheduler field that points at it.
 */
package app.concurrent;

import common.Checks;

import java.util.AbstractQueue;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;

public final class QueueWorkerThread extends Thread {
   public final WorkerScheduler scheduler;
   public final Object lock;
   public final AbstractQueue queue;
   /**
    * Read and written only under the scheduler's threadLock. It lets stopWorker release the permit
    * only once, even though run reaches stopWorker twice on its idle exit.
    */
   public boolean stopped = false;

   public QueueWorkerThread(WorkerScheduler scheduler, String name, BlockingQueue blockingQueue) {
      super();
      Objects.requireNonNull(scheduler);
      this.scheduler = scheduler;
      Checks.checkNotNull(blockingQueue);
      lock = new Object();
      queue = (AbstractQueue) blockingQueue;
      setName(name);
   }

   public final void stopWorker() {
      WorkerScheduler sch = scheduler;

      synchronized (sch.threadLock) {
         if (!stopped) {
            sch.permits.release();
            sch.threadLock.notifyAll();
            if (this == sch.worker) {
               sch.worker = null;
            } else if (this == sch.networkWorker) {
               sch.networkWorker = null;
            } else {
               LogArgument logger = ((MeasurementManager) sch.manager).logger;
                MeasurementManager.checkInitialized(logger);
               logger.error.log("Current scheduler thread is neither worker nor network");
            }

            stopped = true;
         }

      }
   }

   @Override
   public final void run() {
      boolean acquired = false;

      while (!acquired) {
         try {
            // Interrupts are logged and the acquire is retried, so the loop below never starts
            // without a permit.
            this.scheduler.permits.acquire();
            acquired = true;
         } catch (InterruptedException e) {
            LogArgument logger = ((MeasurementManager) this.scheduler.manager).logger;
             MeasurementManager.checkInitialized(logger);
            String message = String.valueOf(this.getName()).concat(" was interrupted");
            logger.info.logWith(e, message);
         }
      }

      try {
         int priority = android.os.Process.getThreadPriority(android.os.Process.myTid());

         while (true) {
            Queue pending = this.queue;
            PriorityFutureTask task = (PriorityFutureTask) pending.poll();

            if (task != null) {
               // Normal-priority tasks run at priority value 10. High-priority tasks get back the
               // priority the thread had when it started.
               android.os.Process.setThreadPriority(!task.highPriority ? 10 : priority);
               task.run();
            }

            else {
               Object lk = this.lock;
               synchronized (lk) {
                  if (pending.peek() == null) {
                     this.scheduler.getClass();

                     try {
                        // The wait is bounded, so even with no notify on this lock the thread
                        // wakes after 30 seconds and moves on to the exit check.
                        lk.wait(30000L);
                     } catch (InterruptedException e) {
                        LogArgument logger = ((MeasurementManager) this.scheduler.manager).logger;
                         MeasurementManager.checkInitialized(logger);
                        String message = String.valueOf(this.getName()).concat(" was interrupted");
                        logger.info.logWith(e, message);
                     }
                  }
               }

               Object threadLock = this.scheduler.threadLock;
               synchronized (threadLock) {
                  // The check runs while holding threadLock, so the empty test and the clearing of
                  // the scheduler's reference happen as one step for other code that locks
                  // threadLock. A task that arrived during the wait keeps the thread looping.
                  if (this.queue.peek() == null) {
                     stopWorker();
                     return;
                  }
               }
            }
         }
      } finally {
         // Reached on every exit, including after the return above, where the stopped flag turns
         // this call into a no-op.
         this.stopWorker();
      }
   }
}
