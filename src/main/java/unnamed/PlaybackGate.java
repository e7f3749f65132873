/*
 * Contract reporting whether the gate is open and whether it accepts a given audio sink event.
 */
package unnamed;

public interface PlaybackGate {
   boolean isOpen();

   boolean accepts(AudioSinkEvent event);
}
