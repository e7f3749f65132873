package unnamed;

import kotlin.sequences.Sequence;

/** kotlin's Sequence under the name FilteredIterable uses. */
public interface SourceIterable extends Sequence<Object> {
}
