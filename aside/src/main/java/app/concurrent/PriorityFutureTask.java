/*
 * Wraps a callable or runnable as a future that worker queues can order: high-priority tasks sort
 * first, and within one priority tasks keep creation order through a sequence number taken from a
 * counter shared by all tasks. Failures are logged under the task's name before the future
 * completes exceptionally.
 */
package app.concurrent;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public final class PriorityFutureTask extends FutureTask implements Comparable {
   public final WorkerScheduler owner;
   /**
    * Assigned once at construction, so an earlier task holds a smaller value until the counter
    * reaches its limit.
    */
   public final long sequence = WorkerScheduler.taskIndex.getAndIncrement();
   public final String taskName;
   public final boolean highPriority;

   public PriorityFutureTask(WorkerScheduler scheduler, Callable callable, boolean highPriority) {
      super(callable);
      Objects.requireNonNull(scheduler);
      owner = scheduler;
      // Callable tasks carry no name, so their failures are logged with this fixed message.
      taskName = "Task exception on worker thread";
      this.highPriority = highPriority;
      // Only logs when the counter hands out its largest value; the task is still constructed
      // normally.
      if (sequence == Long.MAX_VALUE) {
         LogArgument logger = ((MeasurementManager) scheduler.manager).logger;
          MeasurementManager.checkInitialized(logger);
         logger.error.log("Tasks index overflow");
      }

   }

   public PriorityFutureTask(WorkerScheduler scheduler, Runnable runnable, boolean highPriority, String taskName) {
      super(runnable, null);
      Objects.requireNonNull(scheduler);
      owner = scheduler;
      this.taskName = taskName;
      this.highPriority = highPriority;
      if (sequence == Long.MAX_VALUE) {
         LogArgument logger = ((MeasurementManager) scheduler.manager).logger;
          MeasurementManager.checkInitialized(logger);
         logger.error.log("Tasks index overflow");
      }

   }

   @Override
   public final int compareTo(Object obj) {
      PriorityFutureTask other = (PriorityFutureTask) obj;
      boolean isHighPriority = other.highPriority;
      // Priority decides first, whatever the sequences: high #9 against normal #2 returns -1. Only
      // same-priority tasks compare by sequence.
      if (highPriority != isHighPriority) {
         return highPriority ? -1 : 1;
      }
      long l = sequence;
      long j = other.sequence;
      if (l < j) {
         return -1;
      }
      else if (l > j) {
         return 1;
      } else {
         LogArgument logger = ((MeasurementManager) owner.manager).logger;
         MeasurementManager.checkInitialized(logger);
         logger.warning.logWith(l, "Two tasks share the same index. index");

         return 0;
      }
   }

   @Override
   public final void setException(Throwable th) {
      LogArgument logger = ((MeasurementManager) owner.manager).logger;
      MeasurementManager.checkInitialized(logger);
      logger.error.logWith(th, taskName);
      super.setException(th);
   }
}
