/*
 * Four enum constants for PIN steps; declaration order sets each ordinal().
 */
package unnamed;

public enum PinChangeStep {
    Verify,
    ChangeOld,
    ChangeNew,
    ChangeConfirm
}
