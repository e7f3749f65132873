package androidx.media3.exoplayer.rtsp;

import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.upstream.Allocator;
import java.io.IOException;

/**
 * Stand-in for media3's RTSP media source (androidx.media3:media3-exoplayer-rtsp), which no
 * registry here serves in any version. It lets the player build a source for an rtsp:// URL; the
 * source never loads, and preparing it fails with an IOException, as an unreachable stream does.
 */
@UnstableApi
public final class RtspMediaSource extends BaseMediaSource {

   /** Builds the stand-in source; only the calls the app makes. */
   public static final class Factory {
      public RtspMediaSource createMediaSource(MediaItem mediaItem) {
         return new RtspMediaSource(mediaItem);
      }
   }

   private final MediaItem mediaItem;

   private RtspMediaSource(MediaItem mediaItem) {
      this.mediaItem = mediaItem;
   }

   @Override
   public MediaItem getMediaItem() {
      return mediaItem;
   }

   @Override
   protected void prepareSourceInternal(@Nullable TransferListener mediaTransferListener) {
   }

   @Override
   public void maybeThrowSourceInfoRefreshError() throws IOException {
      throw new IOException("RTSP streams are not supported in this build");
   }

   @Override
   public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void releasePeriod(MediaPeriod mediaPeriod) {
   }

   @Override
   protected void releaseSourceInternal() {
   }
}
