/*
 * Contract for one HTTP exchange over okhttp types. It covers writing request headers and a body
 * sink, flushing and finishing the request, reading response headers, the body source, the
 * reported length and trailers, and cancelling.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okio.Sink;
import okio.Source;

public interface ExchangeCodec {

    Source openResponseSource(Response response);

    void flushRequest();

    boolean isResponseComplete();

    void cancel();

    void finishRequest();

    HeaderBlock peekTrailers();

    Carrier carrier();

    long reportedContentLength(Response response);

    void writeRequestHeaders(Request request) throws IOException;

    Response.Builder readResponseHeaders(boolean expectContinue);

    Sink createSink(Request request, long contentLength);
}
