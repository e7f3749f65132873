package unnamed;

import androidx.media3.extractor.ts.NalUnitTargetBuffer;

/** media3's NalUnitTargetBuffer for one start code, with its data and length as fields. */
public final class UserDataReader {
    private final NalUnitTargetBuffer buffer;
    public byte[] data;
    public int length;

    public UserDataReader(int targetType) {
        this.buffer = new NalUnitTargetBuffer(targetType, 128);
        this.data = buffer.nalData;
    }

    public void reset() {
        buffer.reset();
    }

    public void start(int type) {
        buffer.startNalUnit(type);
    }

    public void append(byte[] bytes, int offset, int limit) {
        buffer.appendToNalUnit(bytes, offset, limit);
    }

    /** Ends the unit, dropping discardPadding bytes; true when it was the target one. */
    public boolean finish(int discardPadding) {
        boolean completed = buffer.endNalUnit(discardPadding);
        data = buffer.nalData;
        length = buffer.nalLength;
        return completed;
    }
}
