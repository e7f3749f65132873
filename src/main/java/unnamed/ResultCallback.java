package unnamed;

import java.util.function.Consumer;

/** A Consumer that receives a result (androidx ActivityResultCallback's role). */
public interface ResultCallback extends Consumer<Object> {
    default void onResult(Object result) {
        accept(result);
    }
}
