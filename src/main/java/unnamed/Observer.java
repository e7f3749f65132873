package unnamed;

import kotlin.jvm.functions.Function1;

/** kotlin's Function1 under the name the app's Java code uses for it. */
public interface Observer extends Function1<Object, Object> {
}
