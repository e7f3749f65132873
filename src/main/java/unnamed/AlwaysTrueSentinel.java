/*
 * Boolean expression that reports always-true and never empty, and whose simplify returns this
 * same instance.
 */
package unnamed;

public final class AlwaysTrueSentinel extends BooleanExpr implements Simplifiable {
    @Override
    public final AlwaysTrueSentinel simplify() {
        return this;
    }

    @Override
    public final boolean isAlwaysTrue() {
        return true;
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

}
