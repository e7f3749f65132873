/*
 * Base Group holding a name, an enabled flag and a read-only view of the given list, so later
 * changes to that list show through.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public abstract class NamedGroup implements Group {
   public final String name;
   public final List items;
   public final boolean enabled;

   public NamedGroup(String name, List items, boolean enabled) {
      this.name = name;
      this.items = Collections.unmodifiableList(items);
      this.enabled = enabled;
   }
}
