package unnamed;

/** A state that is always true or not, and has a simplest form of itself. */
public interface Simplifiable {
    boolean isAlwaysTrue();

    Object simplify();
}
