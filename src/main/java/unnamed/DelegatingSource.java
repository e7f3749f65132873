package unnamed;

import okio.ForwardingSource;
import okio.Source;

/** okio's ForwardingSource, with its delegate as a field. */
public abstract class DelegatingSource extends ForwardingSource {
    public final Source delegate;

    public DelegatingSource(Source delegate) {
        super(delegate);
        this.delegate = delegate;
    }
}
