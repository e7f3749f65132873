/*
 * Holds the suspended state of SuspendFunctionHost.execute; on resume it stores the result, sets
 * label's top bit and calls execute again. A COROUTINE_SUSPENDED result passes straight through,
 * and any other value is boxed in a ResultWrapper.
 */
package unnamed;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class WrappedContinuation extends ContinuationBase {
   public Object result;
   public int label;
   public final SuspendFunctionHost owner;

   public WrappedContinuation(SuspendFunctionHost owner, ContinuationBase completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      Object part1Result = this.owner.execute(0, this, null);
      if (part1Result == CoroutineSingletons.COROUTINE_SUSPENDED) {
         return part1Result;
      } else {
         return new ResultWrapper(part1Result);
      }
   }
}
