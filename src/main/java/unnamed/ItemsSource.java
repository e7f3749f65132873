/*
 * Wraps a list as a Task whose get returns an iterator over the list when kind is 0, and the list
 * itself for any other kind.
 */
package unnamed;

import java.util.List;

public final class ItemsSource implements Task {
   public final int kind;
   public final List items;

   public ItemsSource(int kind, List items) {
      this.kind = kind;
      this.items = items;
   }

   @Override
   public final Object get() {
      int kind = this.kind;
      Iterable items = this.items;
      switch(kind) {
      case 0:
         return items.iterator();
      default:
         return items;
      }
   }
}
