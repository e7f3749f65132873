package unnamed;

import com.google.common.collect.ImmutableList;

import java.util.List;

/** Guava's empty ImmutableList. */
public final class ImmutableArrayList {
    public static final List<Object> EMPTY = ImmutableList.of();

    private ImmutableArrayList() {
    }
}
