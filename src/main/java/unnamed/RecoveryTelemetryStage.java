/*
 * Five enum constants naming recovery telemetry stages, in declaration order.
 */
package unnamed;

public enum RecoveryTelemetryStage {
    StrategySelected,
    ScheduleDecision,
    Scheduled,
    Prepare,
    Execute
}
