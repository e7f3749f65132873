package unnamed;

import androidx.media3.container.NalUnitUtil;

import com.example.teamplayer.R;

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

    /** Whether the UI theme is dark (its default): row highlights are stronger then. */
    public static boolean darkMode = true;

    /**
     * The icon of a category row and whether it keeps its own colours, as a ValuePair(Integer,
     * Boolean): a drawable given as the hint as it is; else the glyph of a fixed category or of a
     * playlist group (a group's id is its name), tinted like the row's text.
     */
    public static ValuePair resolveIcon(String id, String name, Object iconHint) {
        if (iconHint instanceof Integer) {
            return new ValuePair(iconHint, true);
        }
        int icon = switch (id) {
            case "__all__" -> R.drawable.ic_cat_all;
            case "__favorites__" -> R.drawable.ic_cat_favorites;
            case "__recent__" -> R.drawable.ic_cat_recent;
            case "__recent_programs__" -> R.drawable.ic_cat_recent_programs;
            case "__search__" -> R.drawable.ic_cat_search;
            case "__recordings__" -> R.drawable.ic_cat_recordings;
            default -> R.drawable.ic_cat_group;
        };
        return new ValuePair(icon, false);
    }
}
