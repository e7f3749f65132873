package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** kotlin's createListBuilder() and build() in the form the app's Java code calls them. */
public final class ListBuilders {
   private ListBuilders() {
   }

   public static ArrayList<Object> newBuilder() {
      return new ArrayList<>();
   }

   public static List build(ArrayList<Object> builder) {
      return Collections.unmodifiableList(builder);
   }
}
