package unnamed;

/** What a GrowableSlotArray holds in its slots. */
public interface Slot {
}
