package unnamed;

import java.util.ArrayList;

/** kotlin's list builder (buildList) as the app's Java code fills it. */
public final class TaskListAccumulator extends ArrayList<Object> {
}
