package unnamed;

/** The object a DispatcherElement carries in a coroutine context; no caller reads a member of it. */
public interface CategoryPresenter {
}
