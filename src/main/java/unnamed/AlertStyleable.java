package unnamed;

/** appcompat's styleable attribute arrays. */
public final class AlertStyleable {
    public static final int[] ALERT_DIALOG = androidx.appcompat.R.styleable.AlertDialog;

    private AlertStyleable() {
    }
}
