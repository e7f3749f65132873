package unnamed;

/** A state that can tell whether it holds nothing (AlwaysTrueSentinel's base). */
public abstract class BooleanExpr {
    public abstract boolean isEmpty();
}
