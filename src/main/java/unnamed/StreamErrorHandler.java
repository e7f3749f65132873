package unnamed;

import okhttp3.internal.http2.Http2Connection;
import okhttp3.internal.http2.Http2Stream;

/** OkHttp's Http2Connection.Listener, whose onStream hands each incoming stream to handle. */
public abstract class StreamErrorHandler extends Http2Connection.Listener {

    public abstract void handle(Stream stream);

    @Override
    public void onStream(Http2Stream stream) {
        handle(new Stream(stream));
    }
}
