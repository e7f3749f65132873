/*
 * Finds FLAC frames for timestamp seeking by scanning forward from the peek position for a valid
 * frame header and taking its sample number. seek runs two scans in a row and classifies the
 * target against the two frames found. Both scans move the input's peek position and write into
 * the shared pageResult holder, so each result must be read before the next scan.
 */
package unnamed;

import java.nio.ByteOrder;

import androidx.media3.extractor.FlacFrameReader.SampleNumberHolder;

public final class FlacTimestampSeeker implements TimestampSeeker {
    public final int initialSyncWord;
    public final SampleNumberHolder pageResult = new SampleNumberHolder();
    public final StreamMetadata streamInfo;

    public FlacTimestampSeeker(StreamMetadata streamInfo, int initialSyncWord) {
        this.streamInfo = streamInfo;
        this.initialSyncWord = initialSyncWord;
    }

    public final long findPagePosition(SeekableInput input) {
        boolean found;
        while (true) {
            // The scan stops six bytes short of the end; from there it treats the stream as
            // exhausted and returns the total sample count.
            if (input.getPeekPosition() < input.getLength() - 6) {
                long frameStart = input.getPeekPosition();
                ParsableBytes parsableBytes = new ParsableBytes(17);
                int i = 0;
                input.peekFully(parsableBytes.data, 0, 2);
                char syncWord = parsableBytes.peekChar(0, ByteOrder.BIG_ENDIAN);
                int i2 = this.initialSyncWord;
                if (syncWord == i2) {
                    byte[] data = parsableBytes.data;
                    // Peek up to 15 more header bytes after the two sync bytes.
                    while (i < 15) {
                        // peek may return fewer bytes than requested, so the loop runs until 15
                        // bytes are read or -1 signals end of input.
                        int bytesPeeked = input.peek(data, 2 + i, 15 - i);
                        if (bytesPeeked == -1) {
                            break;
                        }
                        i += bytesPeeked;
                    }
                    // Adds the two sync bytes so the limit covers every byte read, e.g. 17 when
                    // all 15 header bytes arrive.
                    i += 2;
                    parsableBytes.setLimit(i);
                    // The peek position goes back to frameStart before the check, so a failed
                    // candidate advances exactly one byte.
                    input.resetPeekPosition();
                    input.advancePeekPosition((int) (frameStart - input.getPosition()));
                    found = FrameHeaderReader.checkFrameHeader(parsableBytes, this.streamInfo, i2, this.pageResult);
                } else {
                    input.resetPeekPosition();
                    input.advancePeekPosition((int) (frameStart - input.getPosition()));
                    found = false;
                }
                if (found) {
                    break;
                }
                input.advancePeekPosition(1);
            } else {
                break;
            }
        }
        if (input.getPeekPosition() >= input.getLength() - 6) {
            input.advancePeekPosition((int) (input.getLength() - input.getPeekPosition()));
            return this.streamInfo.totalSamples;
        }
        return this.pageResult.sampleNumber;
    }

    @Override // unnamed.TimestampSeeker
    public final SeekResult seek(SeekableInput input, long target) {
        long position = input.getPosition();
        long page = findPagePosition(input);
        long peekPosition = input.getPeekPosition();
        // Skipping at least six bytes, or the minimum frame size, keeps the second scan from
        // finding the first frame again.
        input.advancePeekPosition(Math.max(6, this.streamInfo.minFrameSize));
        long nextPage = findPagePosition(input);
        long nextPeekPosition = input.getPeekPosition();
        // Gives 0 with the first frame's peek position when page ≤ target < nextPage, -2 when
        // target is at or beyond the second frame, and -1 with the starting position when target
        // precedes both frames.
        return (page > target || nextPage <= target) ? nextPage <= target ? new SeekResult(-2, nextPage, nextPeekPosition) : new SeekResult(-1, page, position) : new SeekResult(0, -9223372036854775807L, peekPosition);
    }
}
