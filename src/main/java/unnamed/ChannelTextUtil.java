package unnamed;

import androidx.media3.container.NalUnitUtil;

/** Static helpers: media3's NalUnitUtil start-code scanning. */
public final class ChannelTextUtil {
    private ChannelTextUtil() {
    }

    public static void clearPrefixFlags(boolean[] prefixFlags) {
        NalUnitUtil.clearPrefixFlags(prefixFlags);
    }

    /** The offset of the next 00 00 01 start code in data[start, limit), or limit. */
    public static int findStartCode(byte[] data, int start, int limit, boolean[] prefixFlags) {
        return NalUnitUtil.findNalUnit(data, start, limit, prefixFlags);
    }

    /** Removes emulation prevention bytes from data[0, limit) and returns the new length. */
    public static int unescapeStream(int limit, byte[] data) {
        return NalUnitUtil.unescapeStream(data, limit);
    }
}
