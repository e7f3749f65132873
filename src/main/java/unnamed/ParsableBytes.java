package unnamed;

import java.nio.ByteOrder;

/**
 * A byte array read from a position up to a limit (media3's ParsableByteArray, whose data, position
 * and limit the stream readers use as fields).
 */
public final class ParsableBytes {
    public byte[] data;
    public int position;
    public int limit;

    public ParsableBytes() {
        this.data = new byte[0];
    }

    public ParsableBytes(int size) {
        this.data = new byte[size];
        this.limit = size;
    }

    public int bytesLeft() {
        return limit - position;
    }

    public void setPosition(int position) {
        if (position < 0 || position > limit) {
            throw new IllegalArgumentException("position " + position + " outside 0.." + limit);
        }
        this.position = position;
    }

    public void setLimit(int limit) {
        if (limit < 0 || limit > data.length) {
            throw new IllegalArgumentException("limit " + limit + " outside 0.." + data.length);
        }
        this.limit = limit;
    }

    /** Reads over data and limit, from position 0. */
    public void reset(int limit, byte[] data) {
        this.data = data;
        this.limit = limit;
        this.position = 0;
    }

    public void readBytes(byte[] target, int offset, int length) {
        System.arraycopy(data, position, target, offset, length);
        position += length;
    }

    /** A big-endian int. */
    public int readInt() {
        int value = (data[position] & 255) << 24 | (data[position + 1] & 255) << 16
                | (data[position + 2] & 255) << 8 | (data[position + 3] & 255);
        position += 4;
        return value;
    }

    /** The two bytes at position + offset as a char, without moving. */
    public char peekChar(int offset, ByteOrder order) {
        int first = data[position + offset] & 255;
        int second = data[position + offset + 1] & 255;
        return (char) (order == ByteOrder.BIG_ENDIAN ? first << 8 | second : second << 8 | first);
    }
}
