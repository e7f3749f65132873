package unnamed;

/** kotlin's Function1 as the merged one-argument references implement it (raw, as FunctionReference's Function is). */
@SuppressWarnings("rawtypes")
public interface UnaryFunction extends kotlin.jvm.functions.Function1 {
}
