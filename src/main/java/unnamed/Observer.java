package unnamed;

/**
 * A one-argument function (kotlin's Function1) in the form the app's code implements it: a class
 * overrides execute or dispatch (the two names the app's files give it); each hands on to the other.
 */
public interface Observer {
    default Object execute(Object input) {
        return dispatch(input);
    }

    default Object dispatch(Object input) {
        return execute(input);
    }
}
