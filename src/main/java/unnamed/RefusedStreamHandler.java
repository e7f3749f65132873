/*
 * StreamErrorHandler that closes every stream it is given with the HTTP/2 REFUSED_STREAM error
 * code.
 */
package unnamed;

import okhttp3.internal.http2.ErrorCode;

public final class RefusedStreamHandler extends StreamErrorHandler {
   @Override
   public final void handle(Stream stream) {
      stream.close(ErrorCode.REFUSED_STREAM, null);
   }
}
