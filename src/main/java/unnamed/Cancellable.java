package unnamed;

/** Pending work that can be called off. */
public interface Cancellable {
   void cancel();
}
