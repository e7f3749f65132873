package unnamed;

import android.graphics.Rect;

import java.util.Collections;
import java.util.List;

/**
 * Window insets as HitRegionTable reads them: the bounding rectangles of each inset type. The
 * androidx.core served here (1.13) reports none, so both lists are empty.
 */
public class AppInit {
    public final Source source = new Source();

    public static class Source {
        public List<Rect> primaryFor(int type) {
            return Collections.emptyList();
        }

        public List<Rect> secondaryFor(int type) {
            return Collections.emptyList();
        }
    }
}
