/*
 * Lets code that declares no IOException close an HTTP/2 stream with an error code.
 */
package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;

import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Http2Stream;

/** OkHttp's Http2Stream under the name StreamErrorHandler's callers use. */
public final class Stream {
    public final Http2Stream stream;

    public Stream(Http2Stream stream) {
        this.stream = stream;
    }

    public void close(ErrorCode code, IOException cause) {
        try {
            stream.close(code, cause);
        } catch (IOException e) {
            // A failed close is rethrown unchecked, with the original exception as its cause.
            throw new UncheckedIOException(e);
        }
    }
}
