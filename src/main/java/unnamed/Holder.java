package unnamed;

import com.google.common.base.Supplier;

/** Guava's Supplier, as media3 takes its suppliers (SwitchTask's session ids and load control). */
public interface Holder extends Supplier<Object> {
}
