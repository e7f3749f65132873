/*
 * Runs one of five short actions on the object held in state, picked by caseIndex. invoke makes a
 * new copy through create with the same case index and state, then runs that copy's step with
 * Unit. invokeSuspend passes straight to runSuspend. Every case first rethrows a failed result
 * through ResultUtils.throwOnFailure, then does its work and returns Unit.
 */
package unnamed;

import java.io.IOException;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import androidx.lifecycle.LifecycleCoroutineScope;

public final class DeferredAction extends SuspendLambdaBase implements Function2 {

    /**
     * Picks the action. Values 0 to 3 each have their own case, and any other value runs the
     * subscription teardown.
     */
    public final int caseIndex;
    /**
     * Target of the chosen action. create casts it to the type that case expects, so a state that
     * does not match its index fails with ClassCastException when a copy is made.
     */
    public final Object state;

    /**
     * The arity of 2 given to the base class matches Function2: the receiver plus the completion.
     */
    public DeferredAction(int caseIndex, final Continuation completion, Object state) {
        super(2, completion);
        this.caseIndex = caseIndex;
        this.state = state;
    }

    @Override
    public final Object invoke(final Object s, final Object completion) {
        Unit unit = Unit.INSTANCE;
        // The receiver s is cast to the type each case expects, but create ignores it. The new
        // instance carries only this index and state. Case 2 expects a LifecycleCoroutineScope and
        // case 3 expects a Unit.
        return switch (this.caseIndex) {
            case 0 -> ((DeferredAction) create((Continuation) completion, (CoroutineScope) s)).runSuspend(unit);
            case 1 -> ((DeferredAction) create((Continuation) completion, (CoroutineScope) s)).runSuspend(unit);
            case 2 -> ((DeferredAction) create((Continuation) completion, (LifecycleCoroutineScope) s)).runSuspend(unit);
            case 3 -> ((DeferredAction) create((Continuation) completion, (Unit) s)).runSuspend(unit);
            default -> ((DeferredAction) create((Continuation) completion, (CoroutineScope) s)).runSuspend(unit);
        };
    }

    @Override
    public final Continuation create(final Continuation completion, final Object value) {
        // Copies the state into a fresh instance. Indices outside 0 to 3 map to 4, so a copy keeps
        // the default behaviour.
        return switch (this.caseIndex) {
            case 0 -> new DeferredAction(0, completion, (CacheSession) this.state);
            case 1 -> new DeferredAction(1, completion, (PlaybackController) this.state);
            case 2 -> new DeferredAction(2, completion, (ReloadBinding) this.state);
            case 3 -> new DeferredAction(3, completion, (PanelBinding) this.state);
            default -> new DeferredAction(4, completion, (SubscriptionHolder) this.state);
        };
    }

    /** SuspendLambdaBase's step, which this class names runSuspend. */
    @Override
    public final Object invokeSuspend(final Object result) {
        return runSuspend(result);
    }

    @Override
    public final Object runSuspend(final Object $result) {
        return switch (this.caseIndex) {
            case 0 -> {
                ResultUtils.throwOnFailure($result);
                final var session = (CacheSession) this.state;
                // Locks on the session so flush and refresh cannot interleave with other code that
                // synchronizes on it. A session that is not open, or is already closed, is left
                // untouched.
                synchronized (session) {
                    if (!session.open || session.closed) yield Unit.INSTANCE;
                    try {
                        // A failed flush only sets failed and still falls through to the refresh
                        // check.
                        session.flush();
                    } catch (IOException _) {
                        session.failed = true;
                    }
                    try {
                        // Refreshes only once ageMs reaches 2000: 1999 skips and 2000 refreshes. A
                        // failed refresh marks the session expired and stores a new error state.
                        if (session.ageMs >= 2000) session.refresh();
                    } catch (IOException _) {
                        session.expired = true;
                        session.errorState = new ErrorState(new ErrorInfo());
                    }
                }
                yield Unit.INSTANCE;
            }
            case 1 -> {
                ResultUtils.throwOnFailure($result);
                final var playbackController = (PlaybackController) this.state;
                // PendingWork is Cancellable.
                final Cancellable work = playbackController.dataSourceSupplier;
                // Cancels pending work when there is some. A null supplier does nothing.
                if (work != null) work.cancel();
                yield Unit.INSTANCE;
            }
            case 2 -> {
                ResultUtils.throwOnFailure($result);
                // Walks from the stored binding through owner and holder to the live binding, then
                // reloads that binding's owner.
                final ReloadBinding binding = ((BindingHolder) ((ItemOwner) ((ReloadBinding) this.state).owner).holder).binding;
                ((Downloadable) binding.owner).reload();
                // Resumes the downloader only while the screen state flow currently holds
                // ScreenId.Update.
                if (((MainViewModel) binding.viewModel).screenState.flow.getValue() == ScreenId.Update)
                    ((OverlayCoordinator) binding.downloader).resume();
                yield Unit.INSTANCE;
            }
            case 3 -> {
                ResultUtils.throwOnFailure($result);
                ((PanelCoordinator) ((PanelBinding) this.state).panel).refresh();
                yield Unit.INSTANCE;
            }
            default -> {
                ResultUtils.throwOnFailure($result);
                final var holder = (SubscriptionHolder) this.state;
                final var subscription = holder.subscription;
                if (subscription != null) {
                    final var binding3 = subscription.lifecycle;
                    // Clears the handle first, then unregisters the observer, if any, and the
                    // subscription itself from the lifecycle.
                    subscription.handle.set(null);
                    final var observer = subscription.observer;
                    if (observer != null) binding3.unregister(observer);
                    binding3.unregister(subscription);
                }
                // Nulled even when it was already null, so a second run finds nothing left to tear
                // down.
                holder.subscription = null;
                yield Unit.INSTANCE;
            }
        };
    }
}
