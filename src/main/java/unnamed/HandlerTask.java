/*
 * Delayed event-loop task: when run is called after its delay, it gives the stored Task to its
 * TaskHandler; toString adds the handler to the base text.
 */
package unnamed;

import kotlinx.coroutines.EventLoopImplBase;

public final class HandlerTask extends EventLoopImplBase.DelayedTask {
   public final Task task;
   public final TaskHandler handler;

   public HandlerTask(Task task, long delayMillis, TaskHandler targetHandler) {
      super(delayMillis);
      this.task = task;
      this.handler = targetHandler;
   }

   @Override
   public final void run() {
      this.handler.handle(this.task);
   }

   @Override
   public final String toString() {
      return super.toString() + this.handler;
   }
}
