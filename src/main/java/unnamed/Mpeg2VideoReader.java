/*
 * Reads an MPEG-2 video elementary stream: consume writes each chunk to the track output, then
 * scans it for start codes. Until the first sequence header and its extension are complete it
 * copies them into sequenceHeaderBuffer, then builds the format with size, pixel aspect ratio and
 * frame duration and sends it once. After that, picture and sequence-header start codes close the
 * previous frame as a sample and open the next, and user data can be collected and handed to the
 * caption reader with the current frame time. initTracks must run first, and seek clears the scan
 * state between positions.
 */
package unnamed;

import android.util.Pair;

import java.util.Arrays;
import java.util.Collections;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Util;

public final class Mpeg2VideoReader implements ElementaryStreamReader {

    /**
     * Frames per second indexed by the header's frame rate code minus one, e.g. code 3 gives 25.0;
     * the fractional entries equal 24000/1001, 30000/1001 and 60000/1001.
     */
    public static final double[] FRAME_RATES = {23.976023976023978d, 24.0d, 25.0d, 29.97002997002997d, 30.0d, 50.0d, 59.94005994005994d, 60.0d};

    public final SeiReader closedCaptionReader;

    public final String language;

    /**
     * Passed to findStartCode on every call and cleared on seek; it lets a start code begin in an
     * earlier chunk, in which case lengthToStart comes out negative.
     */
    public final boolean[] prefixFlags;

    public final CsdBuffer sequenceHeaderBuffer;

    public final UserDataReader userDataBuffer;

    public final ParsableBytes userDataParsable;

    public String trackId;

    public TrackOutput trackOutput;

    public boolean hasSequenceHeader;

    public boolean hasExtension;

    public boolean isPictureStart;

    /**
     * Bytes passed to sampleData since the last seek; sample sizes are differences of this
     * counter.
     */
    public long totalBytes;

    /**
     * Value of totalBytes at the first byte of the frame being collected.
     */
    public long lastFrameStartBytes;

    public long frameDurationUs;

    public boolean hasOutputFrame;

    /**
     * Time from setTimeOffset for the next frame; the marker -9223372036854775807 means none, and
     * the next frame time is then extrapolated.
     */
    public long pendingTimeUs;

    public long sampleTimeUs;

    public Mpeg2VideoReader(SeiReader sampleQueue, String language) {
        this.closedCaptionReader = sampleQueue;
        this.language = language;
        this.prefixFlags = new boolean[4];
        CsdBuffer csdBuffer = new CsdBuffer();
        csdBuffer.data = new byte[128];
        this.sequenceHeaderBuffer = csdBuffer;
        // User data is gathered only when a caption reader is given; 178 is the start code value
        // that opens a block.
        if (sampleQueue != null) {
            this.userDataBuffer = new UserDataReader(178);
            this.userDataParsable = new ParsableBytes();
        } else {
            this.userDataBuffer = null;
            this.userDataParsable = null;
        }
        this.pendingTimeUs = -9223372036854775807L;
        this.sampleTimeUs = -9223372036854775807L;
    }

    @Override
    public final void seek() {
        ChannelTextUtil.clearPrefixFlags(this.prefixFlags);
        CsdBuffer csdBuffer = this.sequenceHeaderBuffer;
        csdBuffer.isFilling = false;
        csdBuffer.length = 0;
        csdBuffer.extensionPosition = 0;
        UserDataReader userDataReader = this.userDataBuffer;
        if (userDataReader != null) {
            userDataReader.reset();
        }
        // hasSequenceHeader, frameDurationUs and the track are kept, so the format is not sent
        // again after a seek.
        this.totalBytes = 0L;
        this.hasOutputFrame = false;
        this.pendingTimeUs = -9223372036854775807L;
        this.sampleTimeUs = -9223372036854775807L;
    }

    @Override
    public final void consume(ParsableBytes data) {
        // getClass forces a NullPointerException if initTracks has not set the track yet.
        this.trackOutput.getClass();
        int offset = data.position;
        int limit = data.limit;
        byte[] dataArray = data.data;
        this.totalBytes += data.bytesLeft();
        // The whole chunk is written before scanning, so a sample's offset below can count bytes
        // already written past its start code.
        this.trackOutput.sampleData(data.bytesLeft(), data);
        while (true) {
            int nextStart = ChannelTextUtil.findStartCode(dataArray, offset, limit, this.prefixFlags);
            CsdBuffer csdBuffer = this.sequenceHeaderBuffer;
            UserDataReader userDataReader = this.userDataBuffer;
            // No start code left: the rest of the chunk goes into whichever buffers still collect,
            // and the call ends.
            if (nextStart == limit) {
                if (!this.hasSequenceHeader) {
                    csdBuffer.append(dataArray, offset, limit);
                }
                if (userDataReader != null) {
                    userDataReader.append(dataArray, offset, limit);
                    return;
                }
                return;
            }
            // The byte after the three-byte prefix identifies the start code.
            int startCodeValue = data.data[nextStart + 3] & 255;
            int lengthToStart = nextStart - offset;
            if (!this.hasSequenceHeader) {
                if (lengthToStart > 0) {
                    csdBuffer.append(dataArray, offset, nextStart);
                }
                // A negative distance means the start code began in an earlier chunk, so that many
                // of its bytes already sit in the buffer and are taken off its length.
                int bytesAlreadyPassed = lengthToStart < 0 ? -lengthToStart : 0;
                if (csdBuffer.isFilling) {
                    int newLength = csdBuffer.length - bytesAlreadyPassed;
                    csdBuffer.length = newLength;
                    // The first extension start code (181) after the header marks where the
                    // extension begins and collecting goes on; any other start code ends the
                    // header.
                    if (csdBuffer.extensionPosition == 0 && startCodeValue == 181) {
                        csdBuffer.extensionPosition = newLength;
                        // Puts back three bytes in place of the ones offset jumps past at the end
                        // of the loop.
                        csdBuffer.append(CsdBuffer.START_CODE, 0, 3);
                    } else {
                        csdBuffer.isFilling = false;
                        String formatId = this.trackId;
                        formatId.getClass();
                        byte[] csdData = Arrays.copyOf(csdBuffer.data, csdBuffer.length);
                        int widthHigh = csdData[4] & 255;
                        byte sizeByte = csdData[5];
                        int heightLow = csdData[6] & 255;
                        // Width and height are 12 bits each across bytes 4 to 6: bytes 0x2D 0x02
                        // 0x40 give width 0x2D0 = 720 and height 0x240 = 576.
                        int width = ((sizeByte & 255) >> 4) | (widthHigh << 4);
                        int height = heightLow | ((sizeByte & 15) << 8);
                        int aspectRatioCode = (csdData[7] & 240) >> 4;
                        float pixelAspectRatio = 1.0f;
                        // Codes 2, 3 and 4 give display ratios 4:3, 16:9 and 121:100, turned into
                        // a pixel ratio through height/width, e.g. 4:3 at 720x576 gives
                        // 576*4/(720*3) = 1.067. Other codes mean square pixels.
                        if (aspectRatioCode != 2) {
                            if (aspectRatioCode == 3) {
                                pixelAspectRatio = (height * 16.0f) / (width * 9.0f);
                            } else if (aspectRatioCode != 4) {
                                pixelAspectRatio = 1.0f;
                            } else {
                                pixelAspectRatio = (height * 121.0f) / (width * 100.0f);
                            }
                        } else {
                            pixelAspectRatio = (height * 4.0f) / (width * 3.0f);
                        }
                        FormatBuilder formatBuilder = new FormatBuilder();
                        formatBuilder.id = formatId;
                        formatBuilder.containerMimeType = MimeTypes.normalizeMimeType(this.language);
                        formatBuilder.sampleMimeType = MimeTypes.normalizeMimeType("video/mpeg2");
                        formatBuilder.width = width;
                        formatBuilder.height = height;
                        formatBuilder.pixelAspectRatio = pixelAspectRatio;
                        formatBuilder.initializationData = Collections.singletonList(csdData);
                        FormatHolder formatHolder = new FormatHolder(formatBuilder);
                        // Code 0 or one past the table's end leaves durationUs at 0.
                        int frameRateCode = (csdData[7] & 15) - 1;
                        long durationUs = 0;
                        if (frameRateCode >= 0) {
                            double[] frameRates = FRAME_RATES;
                            if (frameRateCode < frameRates.length) {
                                double frameRate = frameRates[frameRateCode];
                                byte extensionByte = csdData[csdBuffer.extensionPosition + 9];
                                // Two extension bits give n and five give d; when they differ the
                                // rate is scaled by (n+1)/(d+1), e.g. n=1, d=0 at 25 fps gives 50
                                // fps and 20000 us per frame.
                                int numerator = (extensionByte & 96) >> 5;
                                int denominator = extensionByte & 31;
                                if (numerator != denominator) {
                                    frameRate = (numerator + 1.0d) / (denominator + 1) * frameRate;
                                }
                                durationUs = (long) (1000000.0d / frameRate);
                            }
                        }
                        Pair pair = Pair.create(formatHolder, Long.valueOf(durationUs));
                        this.trackOutput.format((FormatHolder) pair.first);
                        this.frameDurationUs = ((Long) pair.second).longValue();
                        // Set last, so later chunks skip header collection entirely.
                        this.hasSequenceHeader = true;
                    }
                } else {
                    if (startCodeValue == 179) {
                        csdBuffer.isFilling = true;
                    }
                    csdBuffer.append(CsdBuffer.START_CODE, 0, 3);
                }
            }
            // User data runs up to the start code; a negative distance is negated and passed to
            // finish as the count of start-code bytes already taken in.
            if (userDataReader != null) {
                if (lengthToStart > 0) {
                    userDataReader.append(dataArray, offset, nextStart);
                    lengthToStart = 0;
                } else {
                    lengthToStart = -lengthToStart;
                }
                // A completed block is unescaped in place and handed to the caption reader with
                // the current sample time.
                if (userDataReader.finish(lengthToStart)) {
                    byte[] userData = userDataReader.data;
                    int unescapedLength = ChannelTextUtil.unescapeStream(userDataReader.length, userData);
                    String device = Util.DEVICE;
                    byte[] userDataBytes = userDataReader.data;
                    ParsableBytes parsableBytes = this.userDataParsable;
                    parsableBytes.reset(unescapedLength, userDataBytes);
                    this.closedCaptionReader.consume(this.sampleTimeUs, parsableBytes);
                }
                // A new block starts only on start code 178 whose preceding byte is 1.
                if (startCodeValue == 178 && data.data[nextStart + 2] == 1) {
                    userDataReader.start(startCodeValue);
                }
            }
            // Picture (0) and sequence header (179) start codes end the current sample, which with
            // a known time spans from lastFrameStartBytes to the start code: totalBytes 10000,
            // lastFrameStartBytes 4000 and a start code 600 bytes before the chunk end give size
            // 5400 and offset 600.
            if (startCodeValue == 0 || startCodeValue == 179) {
                int bytesWrittenPastStart = limit - nextStart;
                if (this.isPictureStart && this.hasSequenceHeader) {
                    long timeUs = this.sampleTimeUs;
                    if (timeUs != -9223372036854775807L) {
                        this.trackOutput.sampleMetadata(timeUs, this.hasExtension ? 1 : 0, ((int) (this.totalBytes - this.lastFrameStartBytes)) - bytesWrittenPastStart, bytesWrittenPastStart, null);
                    }
                }
                // A new frame opens at the start code; its time is the pending offset if set, else
                // the previous time plus frameDurationUs (1000000 + 40000 = 1040000 at 25 fps),
                // else unset.
                if (!this.hasOutputFrame || this.isPictureStart) {
                    this.lastFrameStartBytes = this.totalBytes - bytesWrittenPastStart;
                    long nextTimeUs = this.pendingTimeUs;
                    if (nextTimeUs == -9223372036854775807L) {
                        long previousTimeUs = this.sampleTimeUs;
                        nextTimeUs = previousTimeUs != -9223372036854775807L ? previousTimeUs + this.frameDurationUs : -9223372036854775807L;
                    }
                    this.sampleTimeUs = nextTimeUs;
                    this.hasExtension = false;
                    this.pendingTimeUs = -9223372036854775807L;
                    this.hasOutputFrame = true;
                }
                // Only a picture start lets the next 0 or 179 close and open a frame, so a
                // sequence header and the picture after it fall into one sample.
                this.isPictureStart = startCodeValue == 0;
            } else if (startCodeValue == 184) {
                // Start code 184 sets the flag that the next sample metadata reports as 1 instead
                // of 0.
                this.hasExtension = true;
            }
            // Resumes scanning after the three prefix bytes.
            offset = nextStart + 3;
        }
    }

    @Override
    public final void finishSample(boolean isEndOfInput) {
        this.trackOutput.getClass();
        // Only at end of input is the open frame emitted, with every byte since
        // lastFrameStartBytes and offset 0.
        if (isEndOfInput) {
            this.trackOutput.sampleMetadata(this.sampleTimeUs, this.hasExtension ? 1 : 0, ((int) (this.totalBytes - this.lastFrameStartBytes)) - 0, 0, null);
        }
    }

    @Override
    public final void setTimeOffset(int flags, long timeUs) {
        // flags are ignored; the time applies to the next frame opened in consume.
        this.pendingTimeUs = timeUs;
    }

    @Override
    public final void initTracks(ExtractorInput extractorOutput, TrackPayload trackPayload) {
        trackPayload.generateNewId();
        trackPayload.checkInitialized();
        this.trackId = trackPayload.formatId;
        trackPayload.checkInitialized();
        // The track is requested with type 2 and the id from trackPayload; the caption reader then
        // adds its own tracks.
        this.trackOutput = extractorOutput.track(trackPayload.trackId, 2);
        SeiReader sampleQueue = this.closedCaptionReader;
        if (sampleQueue != null) {
            sampleQueue.createTracks(extractorOutput, trackPayload);
        }
    }
}
