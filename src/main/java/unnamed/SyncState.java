/*
 * Lists five synchronization states, from LocalOnly to Failed.
 */
package unnamed;

public enum SyncState {
    LocalOnly,
    Dirty,
    NeverSaved,
    Synced,
    Failed
}
