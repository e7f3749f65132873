/*
 * Acts as a one-shot gate on this object's monitor: signal opens it and wakes all waiters, and the
 * await methods block until it is open. Nothing clears the flag, so once open it stays open.
 * Interrupts don't end a wait; they are remembered and re-raised once it returns.
 */
package unnamed;

import android.os.SystemClock;
import androidx.media3.common.util.Clock;

public final class SignalCondition {
   public final Clock clock;
   public boolean open;

   public SignalCondition() {
      this(Clock.DEFAULT);
   }

   public final synchronized void awaitSignal() {
      boolean interrupted = false;

      while(!this.open) {
         try {
            this.wait();
         } catch (InterruptedException e) {
            interrupted = true;
         }
      }

      if (interrupted) {
         Thread.currentThread().interrupt();
      }
   }

   public final synchronized boolean awaitSignalTimeout(long timeoutMs) {
      // A zero or negative timeout just reports the current state without waiting.
      if (timeoutMs <= 0L) {
         return this.open;
      } else {
         long nowMs = SystemClock.elapsedRealtime();
         long endMs = timeoutMs + nowMs;
         // An overflowing deadline means waiting without a limit
         if (endMs < nowMs) {
            this.awaitSignal();
         } else {
            boolean interrupted = false;

            while(!this.open && nowMs < endMs) {
               try {
                  this.wait(endMs - nowMs);
               } catch (InterruptedException e) {
                  interrupted = true;
               }

               // The time is read again after every wakeup, so spurious or interrupted wakes only
               // wait out what remains.
               nowMs = SystemClock.elapsedRealtime();
            }

            if (interrupted) {
               Thread.currentThread().interrupt();
            }
         }

         return this.open;
      }
   }

   public final boolean signal() {
      synchronized(this) {
         if (!this.open) {
            this.open = true;
            this.notifyAll();
            return true;
         }
      }

      // Only the call that opens the gate returns true; later calls return false.
      return false;
   }

   public SignalCondition(Clock clock) {
      this.clock = clock;
   }
}
