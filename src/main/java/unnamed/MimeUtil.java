package unnamed;

import androidx.media3.common.MimeTypes;

/** media3's MimeTypes.normalizeMimeType. */
public final class MimeUtil {
    private MimeUtil() {
    }

    public static String normalize(String mimeType) {
        return MimeTypes.normalizeMimeType(mimeType);
    }
}
