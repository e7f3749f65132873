package unnamed;

import java.util.Collections;
import java.util.List;

/** kotlin's createListBuilder() and build() in the form the app's Java code calls them. */
public final class ListBuilders {
   private ListBuilders() {
   }

   public static TaskListAccumulator newBuilder() {
      return new TaskListAccumulator();
   }

   public static List build(TaskListAccumulator builder) {
      return Collections.unmodifiableList(builder);
   }
}
