package unnamed;

import java.util.function.Consumer;

/** A callback taking one value (java.util.function.Consumer). */
public interface Callback extends Consumer<Object> {
}
