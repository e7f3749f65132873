package unnamed;

import kotlin.coroutines.Continuation;

public final class StepContinuation extends ContinuationBase {
   public Object result;
   public int label;
   public final DataLoader owner;

   public StepContinuation(DataLoader owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Sign bit marks a resumed call, so load() continues from the stored label.
      this.label |= Integer.MIN_VALUE;
      return this.owner.load(null, this);
   }
}
