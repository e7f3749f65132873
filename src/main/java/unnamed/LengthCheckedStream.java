/*
 * Wraps an okio Source so that exactly expectedLength bytes pass through. When checkLength is set,
 * reads are clamped to what remains, and bytesRead keeps the running count. A stream that ends
 * short or runs long ends in an IOException.
 */
package unnamed;

import java.io.IOException;

import okio.Buffer;
import okio.Source;
import okio.ForwardingSource;

public final class LengthCheckedStream extends ForwardingSource {

    public long bytesRead;
    public final long expectedLength;
    public final boolean checkLength;

    public LengthCheckedStream(Source source, long j, boolean z) {
        super(source);
        this.expectedLength = j;
        this.checkLength = z;
    }

    @Override
    public final long read(Buffer buffer, long j) {
        try {
            buffer.getClass();
            long bytesRead = this.bytesRead;
            long expectedLength = this.expectedLength;
            // Once past the limit the delegate is asked for 0 bytes; with checkLength, 0 remaining
            // reports end of stream without reading, e.g. expected 100, read 90, a 64-byte request
            // becomes 10.
            if (bytesRead > expectedLength) {
                j = 0L;
            } else if (checkLength) {
                long remaining = expectedLength - bytesRead;
                if (remaining == 0L) {
                    return -1L;
                }
                j = Math.min(j, remaining);
            }
            long read = delegate().read(buffer, j);
            if (read != -1L) {
                this.bytesRead += read;
            }
            long total = this.bytesRead;
            // Fails on early end or overshoot; an overshoot is trimmed first, e.g. expected 100,
            // total 104, a 10-byte buffer keeps 6.
            if (total < expectedLength && read == -1L || total > expectedLength) {
                if (read > 0L && total > expectedLength) {
                    // Drop the bytes past the expected length from the buffer
                    long keep = buffer.size() - (total - expectedLength);
                    Buffer excess = new Buffer();
                    excess.writeAll(buffer);
                    buffer.write(excess, keep);
                    excess.clear();
                }
                throw new IOException(StringFormat.startMessage(expectedLength, "expected ", " bytes but got ").append(this.bytesRead).toString());
            }
            return read;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
