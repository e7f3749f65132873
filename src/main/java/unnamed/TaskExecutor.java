/*
 * Executor that posts each task to its target: an Android Handler in mode 0, a HandlerWrapper in
 * any other mode; a target of the wrong type fails with ClassCastException in execute.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;

public final class TaskExecutor implements Executor {
   public final int mode;
   public final Object target;

   public TaskExecutor(int type, Object typedValue) {
      super();
      this.mode = type;
      this.target = typedValue;
   }

   @Override
   public final void execute(Runnable task) {
      switch (this.mode) {
         case 0: {
            ((Handler) this.target).post(task);
            break;
         }
         default: {
            ((HandlerWrapper) this.target).post(task);
         }
      }
   }
}
