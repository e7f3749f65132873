/*
 * Four constants with no fields and no behavior of their own.
 */
package unnamed;

public enum PendingAction {
    UPDATE,
    INSTALL,
    RETRY,
    RETRY_CHECK;

    PendingAction() {
    }
}
