/*
 * Wraps a media3 ExtractorInput so callers can peek without declaring IOException. The position
 * getters and resetPeekPosition pass straight through. Each peeking call rethrows an IOException
 * as an UncheckedIOException, with the original as its cause.
 */
package unnamed;

import androidx.media3.extractor.ExtractorInput;

import java.io.IOException;
import java.io.UncheckedIOException;

/** media3's ExtractorInput peeking, with its IOException unchecked. */
public final class SeekableInput {
    public final ExtractorInput input;

    public SeekableInput(ExtractorInput input) {
        this.input = input;
    }

    public long getPosition() {
        return input.getPosition();
    }

    public long getPeekPosition() {
        return input.getPeekPosition();
    }

    /**
     * media3 gives C.LENGTH_UNSET (-1) when the input's length is not known.
     */
    public long getLength() {
        return input.getLength();
    }

    public void resetPeekPosition() {
        input.resetPeekPosition();
    }

    public void advancePeekPosition(int length) {
        try {
            input.advancePeekPosition(length);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * An input that ends before length bytes fails with EOFException, an IOException, so it
     * surfaces here as UncheckedIOException.
     */
    public void peekFully(byte[] target, int offset, int length) {
        try {
            input.peekFully(target, offset, length);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The number of bytes peeked, or -1 at the end of the input. */
    public int peek(byte[] target, int offset, int length) {
        try {
            return input.peek(target, offset, length);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
