package unnamed;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public interface ExchangeCodec {

    ResponseSource openResponseSource(Response response);

    void flushRequest();

    boolean isResponseComplete();

    void cancel();

    void finishRequest();

    HeaderBlock peekTrailers();

    Carrier carrier();

    long reportedContentLength(Response response);

    /**
     * This is the only method here declared to throw IOException.
     */
    void writeRequestHeaders(Request request) throws IOException;

    ResponseBuilder readResponseHeaders(boolean expectContinue);

    RequestSink createSink(Request request, long contentLength);
}
