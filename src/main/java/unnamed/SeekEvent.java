package unnamed;

/** The argument of PlayerHost.onSeekStart; it carries nothing that its listener reads. */
public final class SeekEvent {
}
