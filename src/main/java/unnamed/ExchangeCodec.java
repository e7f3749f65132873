package unnamed;

import java.io.IOException;

public interface ExchangeCodec {

    ResponseSource openResponseSource(HttpResponse response);

    void flushRequest();

    boolean isResponseComplete();

    void cancel();

    void finishRequest();

    HeaderBlock peekTrailers();

    Carrier carrier();

    long reportedContentLength(HttpResponse response);

    /**
     * This is the only method here declared to throw IOException.
     */
    void writeRequestHeaders(HttpRequest request) throws IOException;

    ResponseBuilder readResponseHeaders(boolean expectContinue);

    RequestSink createSink(HttpRequest request, long contentLength);
}
