/*
 * Holds the suspended state of a DataSource.read call; on resume it stores the result, sets the
 * top bit of label and calls read again with 0L, itself and null.
 */
package unnamed;

import java.util.List;

public final class ListContinuation extends ContinuationBase {
   public Object result;
   public int label;
   public final DataSource owner;
   public List items;

   public ListContinuation(DataSource owner, ContinuationBase completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.read(0L, this, null);
   }
}
