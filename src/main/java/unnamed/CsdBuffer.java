package unnamed;

import java.util.Arrays;

/**
 * Collects the codec data of an MPEG-2 sequence header while filling (media3 H262Reader's
 * CsdBuffer).
 */
public final class CsdBuffer {
    public static final byte[] START_CODE = {0, 0, 1};

    public boolean isFilling;
    public int length;
    public int extensionPosition;
    public byte[] data;

    /** Appends data[offset, limit) while filling. */
    public void append(byte[] newData, int offset, int limit) {
        if (!isFilling) {
            return;
        }
        int readLength = limit - offset;
        if (data.length < length + readLength) {
            data = Arrays.copyOf(data, (length + readLength) * 2);
        }
        System.arraycopy(newData, offset, data, length, readLength);
        length += readLength;
    }
}
