package unnamed;

/**
 * A context element whose key is always KEY; get, plus and minusKey go through the shared helpers,
 * and fold calls the operation once with this element.
 */
public final class DispatcherElement implements Element {
    public static final ContextKeyId KEY = new ContextKeyId(20);
    public final CategoryPresenter delegate;

    public DispatcherElement(CategoryPresenter categoryPresenter) {
        this.delegate = categoryPresenter;
    }

    @Override // unnamed.Context2
    public final Context2 minusKey(Key key) {
        return ContextHelper.minusKey(this, key);
    }

    @Override // unnamed.Element
    public final Key getKey() {
        return KEY;
    }

    @Override // unnamed.Context2
    public final Object fold(Object obj, FoldOperation foldOperation) {
        return foldOperation.invoke(obj, this);
    }

    @Override // unnamed.Context2
    public final Context2 plus(Context2 context2) {
        return ContextHelper.plus(this, context2);
    }

    @Override // unnamed.Context2
    public final Element get(Key key) {
        return ContextHelper.get(this, key);
    }
}
