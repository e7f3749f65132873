package unnamed;

import kotlin.jvm.internal.markers.KMappedMarker;

/** kotlin's KMappedMarker: marks a Java collection type as a read-only Kotlin one. */
public interface Markers extends KMappedMarker {
}
