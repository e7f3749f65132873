package unnamed;

/** A Callback that receives a result (androidx ActivityResultCallback's role). */
public interface ResultCallback extends Callback {
    default void onResult(Object result) {
        accept(result);
    }
}
