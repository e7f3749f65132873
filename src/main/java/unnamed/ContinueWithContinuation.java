/*
 * Continuation state for SuspendOwner.continueWith: each resume stores the result, sets the top
 * bit of label, and calls continueWith again with this object.
 */
package unnamed;

public final class ContinueWithContinuation extends ContinuationBase {
   public Object result;
   public int label;
   public final SuspendOwner owner;

   public ContinueWithContinuation(SuspendOwner owner, ContinuationBase continuation) {
      super(continuation);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.continueWith(this);
   }
}
