/*
 * Static forwarders for Java callers: each method passes its arguments unchanged to kotlin's
 * DefaultImpls and keeps no state.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.CoroutineContext.Element;
import kotlin.coroutines.CoroutineContext.Key;

/** kotlin's CoroutineContext.Element.DefaultImpls: get, plus and minusKey of a single element. */
public final class ContextHelper {
    private ContextHelper() {
    }

    /**
     * Gives the empty context when key matches the element's own key, and otherwise the element
     * itself.
     */
    public static CoroutineContext minusKey(Element element, Key key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(element, key);
    }

    /**
     * Where an element of context has the same key as element, the one from context wins.
     */
    public static CoroutineContext plus(Element element, CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(element, context);
    }

    /**
     * Gives the element when key matches its own key, else null.
     */
    public static Element get(Element element, Key key) {
        return CoroutineContext.Element.DefaultImpls.get(element, key);
    }
}
