package unnamed;

/** An event for one listener: media3's ListenerSet.Event, under the name SurfaceSizeChangedEvent implements. */
public interface ListenerEvent {
   void accept(Object listener);
}
