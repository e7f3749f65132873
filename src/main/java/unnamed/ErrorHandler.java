/*
 * Declares a BaseCallback that receives a Throwable through onError.
 */
package unnamed;

public interface ErrorHandler extends BaseCallback {
    void onError(Throwable th);
}
