package unnamed;

import kotlin.jvm.functions.Function2;

/** kotlin's Function2 under the name the app's code uses (a suspend lambda of one argument). */
public interface BinaryFunction extends Function2<Object, Object, Object> {
}
