/*
 * A media3 SeekMap whose behavior is picked by state: 0 reads a SeekTable of segments, 1 reads a
 * TimeToByteTable, and any other value holds fixed SeekPoints and reports itself unseekable. The
 * two-argument constructor builds that fixed form with state 2; the three-argument one takes a
 * prepared table and its state.
 */
package unnamed;

import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.SeekMap.SeekPoints;
import androidx.media3.extractor.SeekPoint;
import androidx.media3.common.util.Util;

public class SeekMapImpl implements SeekMap {
   public int state;
   public final long durationUs;
   public final Object seekMap;

   public SeekMapImpl(long durationUs) {
      this(durationUs, 0L);
   }

   public SeekMapImpl(long durationUs, long firstPointPosition) {
      super();
      this.state = 2;
      this.durationUs = durationUs;
      SeekPoint initialSeekPoint;
      // A zero position reuses SeekPoint.START; otherwise one point at time 0 with the given byte
      // position serves as both the before and after point.
      if (firstPointPosition == 0L) { initialSeekPoint = SeekPoint.START; } else { initialSeekPoint = new SeekPoint(0L, firstPointPosition); }
      this.seekMap = new SeekPoints(initialSeekPoint, initialSeekPoint);
   }

   public SeekMapImpl(Object seekMap, long durationUs, int state) {
      this.state = state;
      super();
      this.seekMap = seekMap;
      this.durationUs = durationUs;
   }

   @Override
   public final boolean isSeekable() {
      switch (this.state) {
         case 0: {
            return true;
         }
         case 1: {
            return true;
         }
         default: {
            return false;
         }
      }
   }

   @Override
   public final SeekPoints getSeekPoints(long timeUs) {
      int state = this.state;
      int index = 1;
      Object seekMap = this.seekMap;
      switch (state) {
         case 0: {
            SeekTable seekTable = (SeekTable) seekMap;
            // Asks every segment and keeps the result whose first point has the smallest byte
            // position; on a tie the earlier segment wins.
            SeekPoints firstSeekPoints = seekTable.segments[0].seek(timeUs);
            while (true) {
               Segment[] segmentArr = seekTable.segments;
               if (index < segmentArr.length) {
                  SeekPoints lastSeekPoints = segmentArr[index].seek(timeUs);
                  if (lastSeekPoints.first.position < firstSeekPoints.first.position) {
                     firstSeekPoints = lastSeekPoints;
                  }

                  index += 1;
                  continue;
               }

               return firstSeekPoints;
            }
         }
         case 1: {
            TimeToByteTable timeToByteTable = (TimeToByteTable) seekMap;
            TableData data = timeToByteTable.data;
            long[] timesUs = data.timesUs;
            long[] offsets = data.offsets;
            // Converts microseconds to table timescale units and clamps to 0..count-1; for example
            // timescale 90000 and timeUs 2,000,000 give 180000.
            long totalFrames = Util.constrainValue(timeToByteTable.timescale * timeUs / 1000000L, 0L,
               timeToByteTable.count - 1L);
            int searchIndex = Util.binarySearchFloor(timesUs, totalFrames, true, false);
            // With no entry at or before the target, searchIndex is -1 and the point falls back to
            // time 0 and offset 0, with durationUs added as a base to every offset.
            long gapStart = searchIndex == -1 ? 0L : timesUs[searchIndex];
            long nextPoint = searchIndex != -1 ? offsets[searchIndex] : 0L;
            int timescale = timeToByteTable.timescale;
            long gapEnd = gapStart * 1000000L / timescale;
            SeekPoint point1 = new SeekPoint(gapEnd, nextPoint + this.durationUs);
            // An exact time match or the last table entry yields one point for both sides;
            // otherwise the next entry becomes the after point, converted back to microseconds the
            // same way.
            if (gapEnd == timeUs || searchIndex == timesUs.length - 1) {
               return new SeekPoints(point1, point1);
            }

            int nextIndex = searchIndex + 1;
            long nextGapEnd = timesUs[nextIndex] * 1000000L / timescale;
            SeekPoint point2 = new SeekPoint(nextGapEnd, this.durationUs + offsets[nextIndex]);
            return new SeekPoints(point1, point2);
         }
         default: {
            return (SeekPoints) seekMap;
         }
      }
   }

   @Override
   public final long getDurationUs() {
      switch (this.state) {
         case 0: {
            return this.durationUs;
         }
         case 1: {
            return ((TimeToByteTable) this.seekMap).getDurationUs();
         }
         default: {
            return this.durationUs;
         }
      }
   }
}
