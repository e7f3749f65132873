package unnamed;

import androidx.media3.common.Format;

/** A renderer's new input format (media3 Format), as EventDispatcher posts it. */
public final class InputFormat {
    public final Format format;

    public InputFormat(Format format) {
        this.format = format;
    }
}
