/*
 * Edit block that writes a sync snapshot into mutable preferences: invoke receives the preferences
 * and a continuation, create makes a copy whose scope is those preferences, and the copy's
 * invokeSuspend puts the pair keys, count, first and last items, timestamp and flag.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class SaveSettingsJob extends SuspendLambdaBase implements Function2<Object, Object, Object> {
   public Object scope;
   public final boolean isFirstSync;
   public final SyncPair pair;
   public final SettingsSnapshot settings;
   public final long timestamp;

   public SaveSettingsJob(boolean isFirstSync, SyncPair pair, SettingsSnapshot settings,
                           long timestamp, Continuation continuation) {
      super(2, continuation);
      this.isFirstSync = isFirstSync;
      this.pair = pair;
      this.settings = settings;
      this.timestamp = timestamp;
   }

   /**
    * Runs the whole edit at once on a fresh copy and always returns Unit; the copy's return value
    * is dropped, and its invokeSuspend returns Unit without suspending.
    */
   @Override
   public final Object invoke(Object data, Object continuation) {
      Preferences mutablePreferences = (Preferences) data;
      Continuation continuation2 = (Continuation) continuation;
      ((SaveSettingsJob) this.create(continuation2,
         mutablePreferences)).invokeSuspend(Unit.INSTANCE);
      return Unit.INSTANCE;
   }

   /**
    * Each call builds a new job from the same captured arguments, so one instance can serve many
    * edits without sharing scope.
    */
   @Override
   public final Continuation create(Continuation continuation,
                                             Object value) {
      SaveSettingsJob coroutine = new SaveSettingsJob(this.isFirstSync, this.pair,
         this.settings, this.timestamp, continuation);
      coroutine.scope = value;
      return coroutine;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      Preferences mutablePreferences = (Preferences) this.scope;
      // Rethrows when the resumed result holds a failure, before any key is touched.
      ResultUtils.throwOnFailure(result);
      // On first sync the stored pair keys are removed. Otherwise both halves of the pair are
      // written.
      // The snapshot's keys are in SyncSnapshotKeys (ItemHolder names unrelated classes elsewhere).
      if (this.isFirstSync) {
         mutablePreferences.remove(SyncSnapshotKeys.KEY_PAIR_FIRST);
         mutablePreferences.remove(SyncSnapshotKeys.KEY_PAIR_SECOND);
      } else {
         mutablePreferences.put(SyncSnapshotKeys.KEY_PAIR_FIRST, this.pair.first);
         mutablePreferences.put(SyncSnapshotKeys.KEY_PAIR_SECOND, this.pair.second);
      }

      // Count and timestamp are stored boxed as Long values.
      long lValue = this.settings.count;
      mutablePreferences.put(SyncSnapshotKeys.KEY_COUNT, new Long(lValue));
      mutablePreferences.put(SyncSnapshotKeys.KEY_FIRST_ITEM, this.settings.first);
      mutablePreferences.put(SyncSnapshotKeys.KEY_LAST_ITEM, this.settings.last);
      long nowMillis = this.timestamp;
      mutablePreferences.put(SyncSnapshotKeys.KEY_TIMESTAMP, new Long(nowMillis));
      mutablePreferences.put(SyncSnapshotKeys.KEY_FLAG, this.settings.flag);
      return Unit.INSTANCE;
   }
}
