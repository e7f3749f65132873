package unnamed;

import androidx.media3.exoplayer.audio.AudioSink;

/** media3's AudioSink.Listener (onUnderrun), which also takes messages posted to it. */
public interface MessageSink extends AudioSink.Listener {
   void post(Object message);
}
