package unnamed;

import kotlin.jvm.functions.Function2;

/** kotlin's Function2 under the name the app's code uses. */
public interface FoldOperation extends Function2<Object, Object, Object> {
}
