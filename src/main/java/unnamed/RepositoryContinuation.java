/*
 * Continuation state for Repository.load: on resume it records the result, sets the top bit of
 * label, and calls load again with a null first argument and itself.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class RepositoryContinuation extends ContinuationBase {
   public Object result;
   public int label;
   public final Repository repository;

   public RepositoryContinuation(Repository repository, Continuation continuation) {
      super(continuation);
      this.repository = repository;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.repository.load(null, this);
   }
}
