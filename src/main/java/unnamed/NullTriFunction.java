/*
 * Kotlin three-argument function that ignores every argument and returns null. INSTANCE is the
 * shared instance.
 */
package unnamed;

import kotlin.jvm.functions.Function3;

public final class NullTriFunction implements Function3<Object, Object, Object, Object> {

    public static final NullTriFunction INSTANCE = new NullTriFunction();

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        return null;
    }

}
