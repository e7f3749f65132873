/*
 * Three enum states: unknown, enabled, or disabled by a probe.
 */
package unnamed;

public enum ProbeState {
    UNKNOWN,
    ENABLED,
    DISABLED_BY_PROBE
}
