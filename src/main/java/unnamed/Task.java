package unnamed;

/** A unit of work handed around as a value; HandlerTask only passes it on. */
public interface Task {
}
