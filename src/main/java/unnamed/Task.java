package unnamed;

/**
 * A unit of work handed around as a value (HandlerTask only passes it on); get() runs it, as
 * kotlin's Function0 invoke. MainActivityAccessor implements it under the name resolve().
 */
public interface Task {
    default Object get() {
        return resolve();
    }

    default Object resolve() {
        return get();
    }
}
