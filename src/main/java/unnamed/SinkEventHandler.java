package unnamed;

/** A callback on one audio-sink event (SdkCompat); not SurfaceSizeChangedEvent's ListenerEvent, which hands an event to a listener. */
public interface SinkEventHandler {
   void handle(Object event);
}
