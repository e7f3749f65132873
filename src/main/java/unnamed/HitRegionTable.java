package unnamed;

import android.graphics.Rect;

import java.util.List;

/**
 * Abstract base holding two rectangle tables indexed by type bit, filled from an
 * {@link AppInit} for each of the ten bits 1..512.
 */
public abstract class HitRegionTable {

    public final void reset() {
    }

    /** Rectangles per type index. */
    public final Rect[][] primaryRects = new Rect[10][];

    /** Rectangles per type index; left unset for bit 8. */
    public final Rect[][] secondaryRects = new Rect[10][];

    public abstract AppInit config();

    /**
     * load runs from this constructor, before any subclass field initialisers, so an override must
     * not rely on subclass fields.
     */
    public HitRegionTable(final AppInit config) {
        load(config);
    }

    public HitRegionTable() {
        this(new AppInit());
    }

    /**
     * Ten passes, for bits 1, 2, 4 and so on up to 512. Each table entry is an array copied from
     * the source list.
     */
    public void load(final AppInit config) {
        for (int dx = 1; dx <= 512; dx <<= 1) {
            final List<Rect> primary = config.source.primaryFor(dx);
            final int index = Bits.log2(dx);
            primaryRects[index] = primary.toArray(new Rect[primary.size()]);

            // The secondary slot for bit 8 stays null, so readers must handle a null array there.
            if (dx != 8) {
                final List<Rect> secondary = config.source.secondaryFor(dx);
                secondaryRects[index] = secondary.toArray(new Rect[secondary.size()]);
            }
        }
    }

    public abstract void applyStart(final HitEvent action);

    public abstract void applyEnd(final HitEvent action);
}
