package unnamed;

import java.util.ArrayDeque;

/**
 * The requests launched for results, oldest first, and the store told when one gets its result
 * (androidx FragmentManager's launched-fragment queue and fragment store).
 */
public class Controller {
    public final ArrayDeque<Request> launchedRequests = new ArrayDeque<>();
    public final RequestStore store;

    public Controller(RequestStore store) {
        this.store = store;
    }
}
