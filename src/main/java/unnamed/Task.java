package unnamed;

/**
 * A unit of work handed around as a value (HandlerTask only passes it on); get() runs it, as
 * kotlin's Function0 invoke.
 */
public interface Task {
    Object get();
}
