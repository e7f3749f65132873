/*
 * Adapter that a SuspendWriter caller feeds values into, pushing each into a GuideViewState holder
 * without suspending; every branch returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.Objects;

/**
 * Writes one incoming value into the GuideViewState field chosen by mode: 0 sets page, 1 sets size,
 * 2 sets tab, and any other value sets enabled.
 */
public final class SettingsWriter implements SuspendWriter {
   public final int mode;
   public final GuideViewState target;

   public SettingsWriter(GuideViewState target, int mode) {
      super();
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final Object write(Object value, Continuation continuation) {
      switch (this.mode) {
         case 0: {
            // Any Number is accepted and truncated by intValue, so a Long or Double value also
            // works.
            int page = ((Number) value).intValue();
            StateFlagHolder stateFlagHolder = this.target.page;
            stateFlagHolder.set(null, new Integer(page));
            return Unit.INSTANCE;
         }
         case 1: {
            int size = ((Number) value).intValue();
            StateFlagHolder stateFlagHolder = this.target.size;
            stateFlagHolder.set(null, new Integer(size));
            return Unit.INSTANCE;
         }
         case 2: {
            // Only the exact string "calendar" is kept; every other value, null included, becomes
            // "navigation".
            String tab = Objects.equals((String) value, "calendar") ? "calendar"
               : "navigation";
            StateFlagHolder stateFlagHolder = this.target.tab;
            stateFlagHolder.set(null, tab);
            return Unit.INSTANCE;
         }
         default: {
            // A non-Boolean value fails this cast with ClassCastException, while null passes
            // through to the holder.
            Boolean enabled = (Boolean) value;
            StateFlagHolder stateFlagHolder = this.target.enabled;
            stateFlagHolder.set(null, enabled);
            return Unit.INSTANCE;
         }
      }
   }
}
