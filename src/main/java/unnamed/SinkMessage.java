package unnamed;

/** A message posted to an audio sink's listener; what says which (SdkCompat posts 4 after a pending release). */
public final class SinkMessage {
    public final int what;

    public SinkMessage(int what) {
        this.what = what;
    }
}
