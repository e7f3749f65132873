package unnamed;

/** Told when a launched request has got its result. */
public interface RequestStore {
    void notifyResult();
}
