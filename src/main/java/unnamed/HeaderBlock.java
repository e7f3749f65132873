package unnamed;

import okhttp3.Headers;

/** A block of HTTP headers (OkHttp Headers), such as a response's trailers. */
public final class HeaderBlock {
    public final Headers headers;

    public HeaderBlock(Headers headers) {
        this.headers = headers;
    }
}
