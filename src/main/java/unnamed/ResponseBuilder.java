package unnamed;

import okhttp3.Response;

/** OkHttp's Response.Builder under the name ExchangeCodec uses. */
public class ResponseBuilder extends Response.Builder {
}
