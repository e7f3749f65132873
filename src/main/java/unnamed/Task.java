package unnamed;

/** A deferred computation: kotlin's Function0 in the form the app's Java code calls it. */
public interface Task {
   Object get();
}
