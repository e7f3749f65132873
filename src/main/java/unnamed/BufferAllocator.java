package unnamed;

import androidx.media3.common.C;
import androidx.media3.exoplayer.upstream.DefaultAllocator;

/** media3's DefaultAllocator (final there, so held) as its load control builds it by default. */
public final class BufferAllocator {
    public final DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
}
