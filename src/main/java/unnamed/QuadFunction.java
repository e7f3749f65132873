package unnamed;

/**
 * Function of four untyped arguments returning an untyped result.
 */
public interface QuadFunction extends FunctionType {
   Object apply(Object first, Object second, Object third, Object fourth);
}
