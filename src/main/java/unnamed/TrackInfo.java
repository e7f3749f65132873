/*
 * Base holder for a track's format, start offset and duration; the base getFormat returns the
 * stored format, and subclasses can override it to use the given FormatSource.
 */
package unnamed;

public abstract class TrackInfo {
   public final TrackFormat format;
   public final long startOffset;
   public final long duration;

   public TrackInfo(TrackFormat trackFormat, long startOffset, long duration) {
      super();
      this.format = trackFormat;
      this.startOffset = startOffset;
      this.duration = duration;
   }

   public TrackFormat getFormat(FormatSource formatReader) {
      return this.format;
   }
}
