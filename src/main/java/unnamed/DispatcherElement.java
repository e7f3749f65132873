/*
 * A coroutine context element that carries a CategoryPresenter under one shared KEY. minusKey,
 * plus and get defer to ContextHelper, while fold treats this as a single-element context and
 * applies the operation once.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.CoroutineContext.Element;
import kotlin.coroutines.CoroutineContext.Key;
import kotlin.jvm.functions.Function2;

public final class DispatcherElement implements Element {
    /**
     * One static key for all instances, so by CoroutineContext keying a context holds at most one
     * such element, and adding another replaces it.
     */
    public static final ContextKeyId KEY = new ContextKeyId(20);
    public final CategoryPresenter delegate;

    public DispatcherElement(CategoryPresenter categoryPresenter) {
        this.delegate = categoryPresenter;
    }

    @Override // unnamed.Context2
    public final CoroutineContext minusKey(Key key) {
        return ContextHelper.minusKey(this, key);
    }

    @Override // unnamed.Element
    public final Key getKey() {
        return KEY;
    }

    @Override // unnamed.Context2
    public final Object fold(Object obj, Function2 foldOperation) {
        // As a single element, fold calls the operation once with the initial value and this
        // element.
        return foldOperation.invoke(obj, this);
    }

    @Override // unnamed.Context2
    public final CoroutineContext plus(CoroutineContext context2) {
        return ContextHelper.plus(this, context2);
    }

    @Override // unnamed.Context2
    public final Element get(Key key) {
        return ContextHelper.get(this, key);
    }
}
