package unnamed;

/** kotlin.Function (the marker of every Kotlin function type) under the name QuadFunction uses. */
public interface FunctionType extends kotlin.Function<Object> {
}
