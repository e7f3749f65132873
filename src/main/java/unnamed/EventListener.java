package unnamed;

import androidx.media3.exoplayer.video.VideoRendererEventListener;

/** media3's VideoRendererEventListener under the name EventDispatcher uses. */
public interface EventListener extends VideoRendererEventListener {
}
