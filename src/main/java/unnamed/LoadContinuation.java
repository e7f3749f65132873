/*
 * Continuation that keeps the loader's locals across suspensions in its public fields.
 * invokeSuspend records the resumed value, sets the sign bit of label and re-enters LoadOwner.load
 * with three null arguments and this object.
 */
package unnamed;

public final class LoadContinuation extends ContinuationBase {

    public Observer observer;
    public ObserverCallback callback;
    public ObserverCallback nextCallback;
    public ValueHolder valueHolder;
    public FlagHolder flagHolder;
    public LoadContext context;
    public RequestSource source;
    public HttpResponse response;
    public final LoadOwner owner;
    public Object result;
    public int label;

    public LoadContinuation(final LoadOwner owner, final ContinuationBase parent) {
        super(parent);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) throws LoadException {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // load's return value, including any suspended marker, goes back unwrapped, and any
        // LoadException from load propagates.
        return this.owner.load(null, null, null, this);
    }
}
