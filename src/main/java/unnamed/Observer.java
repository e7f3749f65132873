package unnamed;

/** A one-argument function (kotlin's Function1) in the form the app's code implements it. */
public interface Observer {
    Object execute(Object input);
}
