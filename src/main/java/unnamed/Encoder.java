package unnamed;

/** An event for one listener: media3's ListenerSet.Event, under the name SizeConsumer implements. */
public interface Encoder {
   void accept(Object listener);
}
