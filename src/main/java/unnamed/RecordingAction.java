/*
 * Six recording-related choices; the declaration order fixes each constant's ordinal.
 */
package unnamed;

public enum RecordingAction {
    OpenActions,
    Record,
    PlayRecording,
    SetTimer,
    RemoveTimer,
    None
}
