package unnamed;

/** Told of each position discontinuity: the reason and the positions before and after, in ms. */
public interface PositionListener {
   void onDiscontinuity(int reason, long oldPositionMs, long newPositionMs);
}
