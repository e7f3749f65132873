/*
 * TimerBase whose reset does nothing and whose setters ignore their value and return the same
 * timer.
 */
package unnamed;

public final class NoOpTimer extends TimerBase {
   @Override
   public final void reset() {
   }

   @Override
   public final TimerBase setDelay(long delayMs) {
      return this;
   }

   @Override
   public final TimerBase setTimeout(long timeoutMs) {
      return this;
   }
}
