package unnamed;

/** What a HandlerTask hands its task to when it runs. */
public interface TaskHandler {
    void handle(Task task);
}
