package unnamed;

import java.lang.ref.WeakReference;

/** A weak reference to a dialog, so pending work for it does not keep it alive. */
public final class DialogRef {
    public WeakReference reference;
}
