package unnamed;

import androidx.media3.extractor.MpegAudioUtil;

/** media3's MpegAudioUtil.Header: the fields of the last MPEG audio frame header parsed. */
public final class FrameHeader {
    private final MpegAudioUtil.Header header = new MpegAudioUtil.Header();
    public String mimeType;
    public int frameSize;
    public int sampleRate;
    public int channelCount;
    public int samplesPerFrame;

    /** False, leaving the fields as they were, when headerData is not a valid frame header. */
    public boolean parseHeader(int headerData) {
        if (!header.setForHeaderData(headerData)) {
            return false;
        }
        mimeType = header.mimeType;
        frameSize = header.frameSize;
        sampleRate = header.sampleRate;
        channelCount = header.channels;
        samplesPerFrame = header.samplesPerFrame;
        return true;
    }
}
