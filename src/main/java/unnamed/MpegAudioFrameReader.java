/*
 * Splits a stream of MPEG audio bytes into frame samples with a three-state loop in consume: it
 * scans for the frame sync, collects the four-byte header, then copies the rest of the frame to
 * the track output. Progress is kept in fields (state, bytesRead, lastByteWasFF), so a sync, a
 * header or a frame may span any number of consume calls. createTracks must run before consume so
 * that output is set. setTimestamp must run before the first frame completes. The track format is
 * sent once, from the first header that parses.
 */
package unnamed;

import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Assertions;

/**
 * Reads MPEG audio frames from an elementary stream: finds the frame sync, parses the
 * four-byte header, sets up the output format once and passes each frame on as a sample.
 */
public final class MpegAudioFrameReader implements PayloadReader {
    /**
     * States go FIND_SYNC, READ_HEADER, READ_SAMPLE and back to FIND_SYNC; a header that fails to
     * parse also returns to FIND_SYNC.
     */
    private static final int STATE_FIND_SYNC = 0;
    private static final int STATE_READ_HEADER = 1;
    private static final int STATE_READ_SAMPLE = 2;

    public final String language;
    public final int index;
    public final ParsableBytes headerBuffer = new ParsableBytes(4);
    public final FrameHeader headerParser = new FrameHeader();

    public int state = STATE_FIND_SYNC;
    public String formatId;
    public TrackOutput output;
    /**
     * Sentinel for no timestamp yet; the checkState at the end of a frame fails while this value
     * is held, so setTimestamp has to come first.
     */
    public long timeUs = -9223372036854775807L;

    public boolean hasOutputFormat;
    /**
     * Counts bytes of the current header or frame already taken, sync bytes included: 2 to 4 while
     * reading the header, then 4 up to frameSize while reading the sample.
     */
    public int bytesRead;
    public int frameSize;
    /**
     * Carries across consume calls, so a sync split as FF | FB between two buffers is still found.
     */
    public boolean lastByteWasFF;
    public long frameDurationUs;
    public final String trackId;

    public MpegAudioFrameReader(int index, String trackId, String language) {
        // The sync scan consumes the 0xFF byte without storing it, so byte 0 of the header is
        // preset to 0xFF (-1 as a byte) once here; each header only fills bytes 1 to 3.
        this.headerBuffer.data[0] = -1;
        this.trackId = trackId;
        this.index = index;
        this.language = language;
    }

    @Override
    public final void reset() {
        // Clears scan progress and the timestamp but keeps hasOutputFormat, so the format is not
        // sent again after a reset.
        this.state = STATE_FIND_SYNC;
        this.bytesRead = 0;
        this.lastByteWasFF = false;
        this.timeUs = -9223372036854775807L;
    }

    @Override
    public final void consume(ParsableBytes pb) {
        // output is set by createTracks
        output.getClass();

        // Each pass either consumes bytes or changes state, so the loop ends only when pb is
        // drained; output.getClass() above throws NullPointerException when createTracks has not
        // run.
        while (pb.bytesLeft() > 0) {
            switch (this.state) {
                case STATE_FIND_SYNC: {
                    // Frame sync: 0xFF followed by a byte with the top three bits set
                    byte[] data = pb.data;
                    int pos = pb.position;
                    int limit = pb.limit;
                    int i;
                    for (i = pos; i < limit; i++) {
                        boolean syncLow = (data[i] & 255) == 255;
                        // For example FF FB matches at FB, while FF 7F does not, since 0x7F & 0xE0
                        // is 0x60.
                        boolean syncHigh = this.lastByteWasFF && (data[i] & 224) == 224;
                        this.lastByteWasFF = syncLow;

                        if (syncHigh) {
                            pb.setPosition(i + 1);
                            // The matched byte may itself be 0xFF, as in FF FF, so the flag is
                            // cleared to keep it from pairing with the next byte after this frame.
                            this.lastByteWasFF = false;
                            this.headerBuffer.data[1] = data[i];
                            this.bytesRead = 2;
                            this.state = STATE_READ_HEADER;
                            break;
                        }
                    }
                    // No sync in this buffer: all of it is consumed, and a trailing 0xFF survives
                    // in lastByteWasFF for the next call.
                    if (i == limit) {
                        pb.setPosition(limit);
                    }
                    break;
                }

                case STATE_READ_HEADER: {
                    int remaining = 4 - this.bytesRead;
                    int read = Math.min(pb.bytesLeft(), remaining);
                    // The last two header bytes may arrive in separate calls; bytesRead is the
                    // write offset into headerBuffer.
                    pb.readBytes(this.headerBuffer.data, this.bytesRead, read);
                    this.bytesRead += read;

                    if (this.bytesRead < 4) break;

                    this.headerBuffer.setPosition(0);
                    int headerValue = this.headerBuffer.readInt();

                    // A header that fails to parse sends the reader back to scanning from the
                    // current position of pb.
                    if (!this.headerParser.parseHeader(headerValue)) {
                        this.bytesRead = 0;
                        this.state = STATE_FIND_SYNC;
                        break;
                    }

                    this.frameSize = this.headerParser.frameSize;

                    // Only the first valid header sets the format and frameDurationUs; later
                    // headers change frameSize only.
                    if (!this.hasOutputFormat) {
                        // For example, 1152 samples at 44100 Hz gives 1152000000 / 44100 = 26122
                        // µs after integer division.
                        this.frameDurationUs = this.headerParser.samplesPerFrame * 1000000L / this.headerParser.sampleRate;
                        FormatBuilder b = new FormatBuilder();
                        b.id = this.formatId;
                        b.language = MimeTypes.normalizeMimeType(this.language);
                        b.codecs = MimeTypes.normalizeMimeType(this.headerParser.mimeType);
                        b.maxInputSize = 4096;
                        b.channelCount = this.headerParser.channelCount;
                        b.sampleRate = this.headerParser.sampleRate;
                        b.trackId = this.trackId;
                        b.index = this.index;
                        this.output.format(new FormatHolder(b));
                        this.hasOutputFormat = true;
                    }

                    this.headerBuffer.setPosition(0);
                    // The header becomes the first four bytes of the sample and bytesRead stays 4,
                    // so STATE_READ_SAMPLE copies frameSize - 4 more bytes; frameSize counts the
                    // header.
                    this.output.sampleData(4, this.headerBuffer);
                    this.state = STATE_READ_SAMPLE;
                    break;
                }

                case STATE_READ_SAMPLE: {
                    int toCopy = Math.min(pb.bytesLeft(), this.frameSize - this.bytesRead);
                    this.output.sampleData(toCopy, pb);
                    this.bytesRead += toCopy;

                    if (this.bytesRead < this.frameSize) break;

                    Assertions.checkState(this.timeUs != -9223372036854775807L);
                    // Later frames get extrapolated times by adding frameDurationUs until
                    // setTimestamp replaces timeUs.
                    this.output.sampleMetadata(this.timeUs, 1, this.frameSize, 0, null);
                    this.timeUs += this.frameDurationUs;
                    this.bytesRead = 0;
                    this.state = STATE_FIND_SYNC;
                    break;
                }

                default:
                    throw new IllegalStateException();
            }
        }
    }

    @Override
    public final void onDiscontinuity(boolean discontinuity) {
    }

    @Override
    public final void setTimestamp(int flags, long timeUs) {
        this.timeUs = timeUs;
    }

    @Override
    public final void createTracks(ExtractorInput out, TrackPayload gen) {
        // formatId is read after the first nextId and the track is requested with gen.trackId
        // after the second; consume depends on output being set here.
        gen.initialize();
        gen.nextId();
        this.formatId = gen.formatId;
        gen.nextId();
        this.output = out.track(gen.trackId, 1);
    }
}
