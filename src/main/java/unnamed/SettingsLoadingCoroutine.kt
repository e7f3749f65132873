/*
 * Runs one of ten suspendable jobs as a hand-written coroutine state machine: caseId picks the
 * job, and firstArg, secondArg and intArg carry its inputs. invoke hands the completion to create,
 * which builds a new instance of the same caseId from the stored arguments, then runs
 * invokeSuspend on that copy with Unit. Each body reads label to find where it stopped and sets
 * label before every suspending call. It returns COROUTINE_SUSPENDED when that call suspends, and
 * on resumption passes the incoming result through ResultUtils.throwOnFailure before going on. The
 * jobs cover list loading, probe retries, filling the fund and settings panels, data store writes,
 * sort profile calls, and an authorized call that falls back to a second URL.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.example.teamplayer.MainActivity
import com.example.teamplayer.R
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope
import androidx.core.view.doOnLayout

/**
 * Suspend lambda shared by several screens; [caseId] selects which body [invokeSuspend] runs.
 */
class SettingsLoadingCoroutine : SuspendLambdaBase, Function2<Any?, Any?, Any?> {
    /**
     * Resume point of the state machine: 0 on first entry, and set to the next step's number just
     * before each suspending call, so the next invokeSuspend resumes after that call. A body that
     * sees a value it does not expect reports an illegal state. In case 1, label holds the attempt
     * count instead, and intArg holds the resume point.
     */
    var label: Int = 0
    /**
     * Fixed at construction and read by both create and invokeSuspend. Values 0 to 8 have their
     * own branches, and any other value runs the authorized-call branch, which create rebuilds
     * with caseId 9.
     */
    val caseId: Int
    /**
     * Integer input of the job: a page index, slot, key or count depending on the case. Case 1
     * reuses it as its resume flag: 0 before the first delay, 1 afterwards.
     */
    var intArg: Int = 0
    /**
     * Mutable because syncProfile saves the Unit response of its first call here before its second
     * suspension, then reads it back when resumed with label 2.
     */
    var firstArg: Any? = null
    /**
     * Second input of the job, such as a payload string, a binding or a presenter, cast to the
     * type each case expects.
     */
    val secondArg: Any?

    constructor(intArg: Int, completion: Continuation<Any?>?, profileRepository: SortProfileApi?, secondArg: String?) : super(
            2,
            completion
    ) {
        // Used by create for case 5: the repository goes into firstArg and the request payload
        // into secondArg, while label stays 0 so the copy starts from its first step.
        caseId = 5
        this.intArg = intArg
        this.firstArg = profileRepository
        this.secondArg = secondArg
    }

    /**
     * Used for case 1. intArg keeps its default 0, which that body reads as "not started yet", so
     * the first run takes the initial delay branch.
     */
    constructor(probeController: ProbeController?, channel: DeviceProfile?, completion: Continuation<Any?>?) : super(
        2,
        completion
    ) {
        caseId = 1
        this.firstArg = probeController
        this.secondArg = channel
    }

    /**
     * Used for case 8. The presenter is stored in secondArg and firstArg starts null, leaving
     * firstArg free for syncProfile to use as scratch storage between its two calls.
     */
    constructor(intArg: Int, completion: Continuation<Any?>?, settingsPresenter: SortProfilePresenter?) : super(2, completion) {
        caseId = 8
        secondArg = settingsPresenter
        this.intArg = intArg
    }

    /**
     * Generic constructor taking (first, intArg, second) in that order. create uses it for cases
     * 0, 6 and 7.
     */
    constructor(first: Any?, intArg: Int, secondArg: Any?, completion: Continuation<Any?>?, caseId: Int) : super(
            2,
            completion
    ) {
        this.caseId = caseId
        this.firstArg = first
        this.intArg = intArg
        this.secondArg = secondArg
    }

    /**
     * Generic constructor taking (first, second, intArg) in that order. create uses it for cases
     * 2, 3 and 4 and for the fallback case 9.
     */
    constructor(first: Any?, second: Any?, intArg: Int, completion: Continuation<Any?>?, caseId: Int) : super(2, completion) {
        this.caseId = caseId
        this.firstArg = first
        this.secondArg = second
        this.intArg = intArg
    }

    /**
     * Body of case 7. With label 0 it calls n.b(index, this, name) on the presenter once. When
     * resumed with label 1, it takes the value out of the ResultWrapper delivered as the result.
     * Either way, a failure carried by that value is only logged, and the coroutine finishes with
     * Unit.
     */
    private fun fetchItems(result: Any?): Any? {
        val m = label
        val value: Any?
        if (m != 0) {
            if (m != 1) {
                // Reached for any label other than 0 or 1. The null return only follows if
                // illegalState returns normally.
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            } else {
                ResultUtils.throwOnFailure(result)
                // A resumed suspending call delivers its value wrapped in ResultWrapper, so it is
                // unwrapped here before the failure check.
                value = (result as ResultWrapper).value
            }
        } else {
            ResultUtils.throwOnFailure(result)
            val service = (firstArg as SortProfilePresenter).n
            val index = intArg
            val name = secondArg as String
            // Label must be set before the call: if b suspends, the next invokeSuspend has to take
            // the label 1 branch and not repeat the call.
            label = 1
            value = service.b(index, this, name)
            if (value === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
        }
        // exceptionOrNull extracts the failure carried by the value, if any. It is logged rather
        // than rethrown, so a failed call still ends the coroutine normally.
        val e = ResultWrapper.exceptionOrNull(value)
        if (e != null) {
            ErrorLogger.logWithStackTrace(e)
        }
        return Unit
    }

    /**
     * Body of case 8, which has two steps. First n.j(index) runs on the presenter taken from
     * secondArg; only if its response is not a FailureResult does it then await p.z. Label 1
     * resumes after j, and label 2 resumes after z. The response of j is logged if it carries a
     * failure.
     */
    private fun syncProfile(result: Any?): Any? {
        val presenter = secondArg as SortProfilePresenter
        val m = label
        val v = COROUTINE_SUSPENDED
        val response: Any?
        run l1@{
            if (m != 0) {
                if (m != 1) {
                    if (m == 2) {
                        // On label 2 the resumption result belongs to z, not j. So the j response
                        // saved in firstArg before suspending is restored here, and the failure
                        // check below still sees it.
                        response = firstArg
                        ResultUtils.throwOnFailure(result)
                        return@l1
                    }
                    Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                ResultUtils.throwOnFailure(result)
                response = (result as ResultWrapper).value
            } else {
                ResultUtils.throwOnFailure(result)
                val service = presenter.n
                val index = intArg
                label = 1
                response = service.j(index, this)
                if (response === v) {
                    return v
                }
            }
            // A FailureResult skips the second step and goes straight to logging its exception.
            if (response !is FailureResult) {
                // A successful j response is taken to be Unit; any other non-failure value would
                // fail this cast with ClassCastException.
                val unit = response as Unit
                val source = presenter.p
                // Saved before suspending so the label 2 path can recover it.
                firstArg = unit
                label = 2
                // z's own result is not used; the code only checks whether the call suspended.
                if (source.z(this) === v) {
                    return v
                }
            }
        }
        val e = ResultWrapper.exceptionOrNull(response)
        if (e != null) {
            ErrorLogger.logWithStackTrace(e)
        }
        return Unit
    }

    /**
     * invoke builds a fresh instance through create and runs it from label 0, so invoking never
     * advances this instance's state.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        // The scope is handed to create as its receiver, but create does not read it: the copy
        // gets its inputs from this instance's fields.
        val scope = p1 as CoroutineScope?
        val completion = p2 as Continuation<Any?>?
        return (create(completion, scope) as SettingsLoadingCoroutine).invokeSuspend(unit)
    }

    /**
     * Builds a new instance with this caseId and the same three arguments. Because a new object
     * starts with label 0, every run started through invoke begins at the first step of its body.
     * Each branch casts the arguments back to that case's types, so a wrong type fails here with
     * ClassCastException.
     */
    override fun create(completion: Continuation<Any?>?, receiver: Any?): Continuation<Any?> {
        return when (caseId) {
            0 -> SettingsLoadingCoroutine(firstArg as ListPager?, intArg, secondArg as ListSource?, completion, 0)
            1 -> SettingsLoadingCoroutine(firstArg as ProbeController?, secondArg as DeviceProfile?, completion)
            2 -> {
                val handler = firstArg as FundPanel?
                val binding = secondArg as FundPanelBinding?
                SettingsLoadingCoroutine(handler, binding, intArg, completion, 2)
            }
            3 -> {
                val viewModel = firstArg as PlayerViewModel?
                SettingsLoadingCoroutine(viewModel, secondArg as ProbeState?, intArg, completion, 3)
            }
            4 -> {
                val panel = firstArg as SettingsPanel?
                val binding = secondArg as HeaderBinding?
                SettingsLoadingCoroutine(panel, binding, intArg, completion, 4)
            }
            // Case 5 uses its own constructor, whose argument order is intArg, completion,
            // repository, payload.
            5 -> SettingsLoadingCoroutine(intArg, completion, firstArg as SortProfileApi?, secondArg as String?)
            6 -> SettingsLoadingCoroutine(firstArg as ListBinding?, intArg, secondArg as String?, completion, 6)
            7 -> SettingsLoadingCoroutine(firstArg as SortProfilePresenter?, intArg, secondArg as String?, completion, 7)
            // Case 8 only carries intArg and the presenter; the copy's firstArg starts null.
            8 -> {
                val presenter = secondArg as SortProfilePresenter?
                SettingsLoadingCoroutine(intArg, completion, presenter)
            }
            else -> {
                // Any caseId outside 0 to 8 lands here and is rebuilt as 9, so copies of the
                // fallback case keep routing to the else branch of invokeSuspend.
                val path = secondArg as String?
                val builder = firstArg as AuthorizedApiCall?
                SettingsLoadingCoroutine(builder, path, intArg, completion, 9)
            }
        }
    }

    /**
     * Dispatches on caseId to one body. The result is COROUTINE_SUSPENDED while a step is pending,
     * and otherwise the body's final value: Unit for most cases, and a ResultWrapper for case 5
     * and the else case.
     */
    override fun invokeSuspend(result: Any?): Any? {
        when (caseId) {
            // Three-step list load. First launcher.e(n), then x(id) on the source's loader to
            // fetch items, then launcher.d(n, items). These run as labels 1, 2 and 3. Resuming at
            // 1 continues to the fetch, resuming at 2 continues to d, and resuming at 3 ends with
            // Unit.
            0 -> {
                var outcome: Any? = null
                val n = intArg
                val launcher = firstArg as ListPager
                val v = COROUTINE_SUSPENDED
                val m = label
                run l1@{
                    val items: Any?
                    run l2@{
                        if (m != 0) {
                            if (m != 1) {
                                if (m != 2) {
                                    if (m == 3) {
                                        ResultUtils.throwOnFailure(result)
                                        return@l1
                                    }
                                    Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                                    return outcome
                                }
                                ResultUtils.throwOnFailure(result)
                                // The result of x is used directly as the item list, without a
                                // ResultWrapper around it.
                                items = result
                                return@l2
                            }
                            ResultUtils.throwOnFailure(result)
                        } else {
                            ResultUtils.throwOnFailure(result)
                            label = 1
                            if (launcher.e(n, this) === v) {
                                return v
                            }
                        }
                        val source = secondArg as ListSource
                        val loader = source.a
                        val id = source.E
                        label = 2
                        items = loader.a.x(id, this)
                        if (items === v) {
                            return v
                        }
                    }
                    // The fetched items must be a List; anything else fails this cast with
                    // ClassCastException.
                    val list = items as List<*>
                    label = 3
                    if (launcher.d(n, list, this) === v) {
                        return v
                    }
                }
                outcome = Unit
                return outcome
            }
            1 -> {
                // Waits 1.5 s and re-checks the probe, at most three times.
                var outcome: Any? = null
                val v = COROUTINE_SUSPENDED
                // In this case intArg is the resume flag, while label carries the attempt number m
                // across suspensions.
                val n = intArg
                run l3@{
                    var m: Int
                    if (n != 0) {
                        if (n != 1) {
                            Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return outcome
                        }
                        // Resuming after a delay: the attempt number saved in label is restored
                        // into m.
                        m = label
                        ResultUtils.throwOnFailure(result)
                    } else {
                        ResultUtils.throwOnFailure(result)
                        // The first attempt is numbered 1. It is saved to label, and intArg is set
                        // to 1 so the resumed call skips this branch.
                        m = 1
                        if (m >= 4) {
                            return@l3
                        }
                        label = m
                        intArg = 1
                        if (CoroutineUtils.delay(1500L, this) === v) {
                            return v
                        }
                    }
                    // Each pass checks the probe state once. If delay returns without suspending,
                    // the loop goes straight into the next check; if it suspends, the code falls
                    // through to return COROUTINE_SUSPENDED. Trace: m=1 delay, check, m=2 delay,
                    // check, m=3 delay, check, m=4 stops, giving three delays and three checks.
                    do {
                        val c: Int?
                        val controller = firstArg as ProbeController
                        // h.c is read while holding controller.g's monitor. A non-null value ends
                        // the job at once.
                        synchronized(controller.g) {
                            c = controller.h.c
                        }
                        if (c != null) {
                            return Unit
                        }
                        // Only in "auto" mode does a DISABLED_BY_PROBE state end the job; in any
                        // other mode that state is ignored and the level check follows.
                        if ((firstArg as ProbeController).i == "auto") {
                            val i: Int
                            val autoController = firstArg as ProbeController
                            synchronized(autoController.g) {
                                i = if (autoController.h.a == ProbeState.DISABLED_BY_PROBE) 1 else 0
                            }
                            if (i != 0) {
                                return Unit
                            }
                        }
                        // A positive level from e() is applied with f(profile, level, 0) and then
                        // passed to c with the profile, which ends the job. A level of zero or
                        // below counts as a failed attempt.
                        val level = (firstArg as ProbeController).e().a
                        val current = firstArg as ProbeController
                        if (level > 0.0f) {
                            val j = current.j
                            current.f(secondArg as DeviceProfile, level, 0)
                            (firstArg as ProbeController).c(secondArg)
                            return Unit
                        }
                        // After the third attempt m reaches 4, and the job exits with Unit without
                        // a further delay.
                        m++
                        if (m >= 4) {
                            return@l3
                        }
                        label = m
                        intArg = 1
                    } while (CoroutineUtils.delay(1500L, this) !== v)
                    // Reached only when delay has suspended; the next resumption re-enters through
                    // the intArg == 1 branch.
                    return v
                }
                // Attempts ran out without the probe reporting anything.
                outcome = Unit
                return outcome
            }
            // Fund panel load. It awaits r() on handler.c.m and then rebuilds the container: a
            // sorted system list or an empty-state view on success, an error view on failure.
            // Afterwards it requests a post-layout update. Label 1 resumes with the fetched value
            // wrapped in ResultWrapper.
            2 -> {
                var outcome: Any? = null
                val binding = secondArg as FundPanelBinding
                val container: ViewGroup = binding.j
                val handler = firstArg as FundPanel
                val context: Context = handler.a
                val v = COROUTINE_SUSPENDED
                val m = label
                val loaded: Any?
                if (m != 0) {
                    if (m != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return outcome
                    }
                    ResultUtils.throwOnFailure(result)
                    loaded = (result as ResultWrapper).value
                } else {
                    ResultUtils.throwOnFailure(result)
                    val builder = handler.c.m
                    label = 1
                    val fetched = builder.r(this)
                    if (fetched === v) {
                        return v
                    }
                    loaded = fetched
                }
                // The container is cleared before either outcome adds views, so a repeated load
                // replaces the old content rather than appending to it.
                container.removeAllViews()
                if (loaded !is FailureResult) {
                    // A successful value must be a Pair of two lists. The second list, sorted with
                    // the comparator built from the two TaskDispatcher instances, becomes
                    // handler.p.
                    val pair = loaded as Pair<*, *>
                    val firstList = pair.first as List<*>
                    val secondList = pair.second as List<*>
                    firstList.sortedWith(SortComparator(7))
                    FundPanel.H
                    val sorted = secondList.sortedWith(BadgeFactory.compareByObservers(TaskDispatcher(7), TaskDispatcher(8)))
                    handler.p = sorted
                    // An empty sorted list shows the fund_no_systems message in place of the list.
                    // Otherwise the handler's paging fields are reset (q to 0, r to "10") before
                    // f(binding) and s() render it.
                    if (sorted.isEmpty()) {
                        val string = context.getString(R.string.fund_no_systems)
                        container.addView(handler.m(string))
                    } else {
                        handler.q = 0
                        handler.r = "10"
                        handler.f(binding)
                        handler.s()
                    }
                }
                val error = ResultWrapper.exceptionOrNull(loaded)
                if (error != null) {
                    val message = error.message
                    // A failure with a null message is formatted with an empty string, so the
                    // error_load text still shows.
                    val string = context.getString(R.string.error_load, message ?: "")
                    container.addView(handler.m(string))
                }
                FundPanel.H
                handler.w()
                // intArg is captured here because the deferred update below runs after this body
                // has returned.
                val n = intArg
                val key = handler.g
                val size = handler.e.f().toFloat()
                val layoutRequest = PostLayoutRequest(key, size)
                val contentLayout: View = binding.contentLayout
                // The layout request is posted right away only when the view already has a width
                // and no layout is pending. Otherwise it goes to doOnLayout inside a
                // DeferredViewUpdate tagged 0. The settings panel body uses tag 1.
                if ((contentLayout.width > 0 && !contentLayout.isLayoutRequested)) {
                    EntryTransitions.pendingViews
                    EntryTransitions.schedule(contentLayout, layoutRequest)
                } else {
                    // doOnLayout runs the update once the view has been laid out.
                    contentLayout.doOnLayout { DeferredViewUpdate(contentLayout, n, handler, binding, layoutRequest, 0).run() }
                }
                outcome = Unit
                return outcome
            }
            // Writes two values to the data store through StoreEdits.edit, in order: the probe
            // state's enum name via StringBlock(9, null, name), then intArg via IntBlock(n, null,
            // 5). Label 1 resumes after the first write and goes on to the second. Label 2 resumes
            // after the second write and returns Unit.
            3 -> {
                val done = Unit
                val holder = (firstArg as PlayerViewModel).cacheStore
                val v = COROUTINE_SUSPENDED
                val m = label
                if (m != 0) {
                    if (m != 1) {
                        if (m == 2) {
                            ResultUtils.throwOnFailure(result)
                            return done
                        }
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val stateName = (secondArg as ProbeState).name
                    label = 1
                    var written: Any? = StoreEdits.edit(holder.dataStore, StringBlock(9,
                            null, stateName), this)
                    // Any non-suspended result of edit is replaced by Unit. The following check
                    // therefore only returns when the first write actually suspended.
                    if (written !== v) {
                        written = done
                    }
                    if ((if (written !== v) done else written) === v) {
                        return v
                    }
                }
                val n = intArg
                // Label 2 is set before the second write, so a resumption skips both writes and
                // ends.
                label = 2
                var written: Any? = StoreEdits.edit(holder.dataStore, IntBlock(n,
                        null, 5), this)
                if (written !== v) {
                    written = done
                }
                // If the second write did not suspend, the job ends here with Unit; otherwise it
                // returns COROUTINE_SUSPENDED.
                if ((if (written !== v) done else written) !== v) {
                    return done
                }
                return v
            }
            // Settings panel fill. It awaits readSettingsData on the panel's cache store, then
            // pushes each stored value into the display, storage, EPG, video and other setting
            // sections, and finally sets section visibility and requests a post-layout update.
            // Label 1 resumes with the settings object itself, not a ResultWrapper.
            4 -> {
                val binding = secondArg as HeaderBinding
                val panel = firstArg as SettingsPanel
                val otherSettings = panel.C
                val videoSettings = panel.D
                val epgSettings = panel.A
                val storageSettings = panel.E
                val displaySettings = panel.B
                val v = COROUTINE_SUSPENDED
                val m = label
                val loaded: Any?
                if (m != 0) {
                    if (m != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                    loaded = result
                } else {
                    ResultUtils.throwOnFailure(result)
                    val viewModel = panel.c
                    label = 1
                    loaded = viewModel.cacheStore.readSettingsData(this)
                    if (loaded === v) {
                        return v
                    }
                }
                // Every choice below follows one pattern: indexOf finds the stored value in the
                // section's option list, and -1 (not found) falls back to a fixed index. The same
                // index then picks the label from the matching lazily held string array. Example:
                // a stored value found at position 3 shows array element 3, and a missing one
                // shows element 0.
                val settings = loaded as SettingsData
                val style = settings.x
                // The panel receives the literal "flat" before the stored style x, which is also
                // used for the video section's M index further down.
                panel.n("flat")
                panel.m(style)
                // Each section gets the binding first, because its text updates go through that
                // reference; a null binding makes every ?. update in the section a no-op.
                displaySettings.e = binding
                val steps = displaySettings.h
                val i = displaySettings.f.indexOf(settings.a)
                displaySettings.w = if ((i < 0)) 0 else i
                displaySettings.b()
                val i1 = displaySettings.g.indexOf(settings.b)
                displaySettings.x = if ((i1 < 0)) 0 else i1
                val e = displaySettings.e
                e?.v0?.text = (displaySettings.n.value as Array<String>)[displaySettings.x]
                var i2 = steps.indexOf(settings.c)
                // A missing step value falls back to index 10, so steps must have at least eleven
                // entries for steps[i2] to work.
                if ((i2 < 0)) {
                    i2 = 10
                }
                displaySettings.y = i2
                val e1 = displaySettings.e
                e1?.w0?.text = displaySettings.a(steps[i2])
                // Booleans map to option index 1 for true and 0 for false.
                displaySettings.z = if (settings.d) 1 else 0
                displaySettings.A = if (settings.e) 1 else 0
                val e2 = displaySettings.e
                e2?.g1?.text = (displaySettings.o.value as Array<String>)[displaySettings.z]
                displaySettings.c()
                val i3 = displaySettings.i.indexOf(settings.g)
                displaySettings.B = if ((i3 < 0)) 0 else i3
                val e3 = displaySettings.e
                e3?.i1?.text = (displaySettings.q.value as Array<String>)[displaySettings.B]
                val i4 = displaySettings.j.indexOf(settings.h)
                displaySettings.C = if ((i4 < 0)) 0 else i4
                val e4 = displaySettings.e
                e4?.u0?.text = (displaySettings.r.value as Array<String>)[displaySettings.C]
                val i5 = displaySettings.k.indexOf(settings.j)
                displaySettings.D = if ((i5 < 0)) 0 else i5
                val e5 = displaySettings.e
                e5?.t0?.text = (displaySettings.s.value as Array<String>)[displaySettings.D]
                displaySettings.E = if (settings.k) 1 else 0
                val e6 = displaySettings.e
                e6?.s0?.text = (displaySettings.t.value as Array<String>)[displaySettings.E]
                val i6 = displaySettings.l.indexOf(settings.f)
                displaySettings.F = if ((i6 < 0)) 0 else i6
                val e7 = displaySettings.e
                e7?.a1?.text = (displaySettings.u.value as Array<String>)[displaySettings.F]
                val i7 = displaySettings.m.indexOf(settings.i)
                displaySettings.G = if ((i7 < 0)) 0 else i7
                val e8 = displaySettings.e
                e8?.j1?.text = (displaySettings.v.value as Array<String>)[displaySettings.G]
                storageSettings.f = binding
                val context: Context = storageSettings.c
                storageSettings.a = if (settings.o) 1 else 0
                val f = storageSettings.f as HeaderBinding?
                f?.x0?.text = (storageSettings.g.value as Array<String>)[storageSettings.a]
                // This flag is inverted: O false selects index 1.
                storageSettings.b = if (!settings.O) 1 else 0
                val f1 = storageSettings.f as HeaderBinding?
                f1?.W0?.text = (storageSettings.h.value as Array<String>)[storageSettings.b]
                var s: String? = settings.Q
                val f2 = storageSettings.f as HeaderBinding?
                if (f2 != null) {
                    val view: TextView = f2.Y0
                    // A null storage path shows the recording_storage_not_selected text. The text
                    // is only set when the binding is present.
                    if (s == null) {
                        s = context.getString(R.string.recording_storage_not_selected)
                    }
                    view.text = s
                }
                val f3 = storageSettings.f as HeaderBinding?
                if (f3 != null) {
                    val view: TextView = f3.M0
                    val s1 = LocaleHelper.currentLanguage(context)
                    var match: Any? = null
                    // The current language code is matched against LocaleHelper.languages. With no match,
                    // the raw code itself is shown.
                    for (candidate in LocaleHelper.languages) {
                        if (candidate.code == s1) {
                            match = candidate
                            break
                        }
                    }
                    val option = match as LanguageOption?
                    view.text = if (option != null) option.name else s1
                }
                epgSettings.f = binding
                val i8 = epgSettings.i
                val values = epgSettings.g
                // A missing value falls back to index 2, and both p and q start at that index.
                val i9 = values.indexOf(settings.p).let { if ((it < 0)) 2 else it }
                epgSettings.p = i9
                epgSettings.q = i9
                val f4 = epgSettings.f
                f4?.H0?.text = values[i9].toString()
                val i10 = epgSettings.h.indexOf(settings.q)
                // A missing value falls back to index 1.
                epgSettings.r = if ((i10 < 0)) 1 else i10
                epgSettings.b()
                var i11 = i8.indexOf(settings.r)
                if ((i11 < 0)) {
                    // A missing offset falls back to index 12. The chosen entry is shown as "0"
                    // when zero, and otherwise formatted through settings_epg_offset_hours.
                    i11 = 12
                }
                epgSettings.s = i11
                val i12 = i8[i11]
                val f5 = epgSettings.f
                if (f5 != null) {
                    val view: TextView = f5.I0
                    val s1: String
                    if (i12 == 0) {
                        s1 = "0"
                    } else {
                        val args = arrayOfNulls<Any?>(1)
                        // Integer division drops the remainder, so 150 gives 2 and 59 gives 0.
                        val hours = i12 / 60
                        val epgContext: Context = epgSettings.a
                        args[0] = hours
                        s1 = epgContext.getString(R.string.settings_epg_offset_hours, *args)
                    }
                    view.text = s1
                }
                val i13 = epgSettings.j.indexOf(settings.s)
                epgSettings.t = if ((i13 < 0)) 0 else i13
                val f6 = epgSettings.f
                f6?.F0?.text = (epgSettings.m.value as Array<String>)[epgSettings.t]
                // Inverted flag: t false selects index 1.
                epgSettings.u = if (!settings.t) 1 else 0
                val f7 = epgSettings.f
                f7?.d1?.text = (epgSettings.n.value as Array<String>)[epgSettings.u]
                val i14 = epgSettings.k.indexOf(settings.u)
                epgSettings.v = if ((i14 < 0)) 0 else i14
                epgSettings.a()
                val i15 = epgSettings.l.indexOf(settings.v)
                epgSettings.w = if ((i15 < 0)) 0 else i15
                val f8 = epgSettings.f
                f8?.G0?.text = (epgSettings.o.value as Array<String>)[epgSettings.w]
                videoSettings.e = binding
                val m1 = videoSettings.m
                val activity: MainActivity = videoSettings.a
                val s1 = "none"
                val i16 = videoSettings.f.indexOf(settings.w)
                videoSettings.L = if ((i16 < 0)) 0 else i16
                val e9 = videoSettings.e
                e9?.h1?.text = (videoSettings.u.value as Array<String>)[videoSettings.L]
                val i17 = videoSettings.g.indexOf(style)
                videoSettings.M = if ((i17 < 0)) 0 else i17
                val e10 = videoSettings.e
                e10?.L0?.text = (videoSettings.v.value as Array<String>)[videoSettings.M]
                // The stored value y counts as "off" only when it equals "none". N and the on/off
                // label follow that, and d receives "hslide" when on or "none" when off.
                val equals = settings.y == "none"
                videoSettings.N = !equals
                val e11 = videoSettings.e
                e11?.K0?.text = if (!equals) activity.getString(R.string.settings_afr_on) else activity.getString(R.string.settings_afr_off)
                videoSettings.d.accept(if (videoSettings.N) "hslide" else s1)
                val i18 = videoSettings.h.indexOf(settings.z)
                videoSettings.O = if ((i18 < 0)) 0 else i18
                val e12 = videoSettings.e
                e12?.D0?.text = (videoSettings.w.value as Array<String>)[videoSettings.O]
                val i19 = videoSettings.i.indexOf(settings.A)
                videoSettings.P = if ((i19 < 0)) 0 else i19
                val e13 = videoSettings.e
                e13?.S0?.text = (videoSettings.x.value as Array<String>)[videoSettings.P]
                val i20 = videoSettings.j.indexOf(settings.B)
                videoSettings.Q = if ((i20 < 0)) 0 else i20
                val e14 = videoSettings.e
                e14?.R0?.text = (videoSettings.y.value as Array<String>)[videoSettings.Q]
                val i21 = videoSettings.k.indexOf(settings.C)
                videoSettings.R = if ((i21 < 0)) 0 else i21
                val e15 = videoSettings.e
                e15?.O0?.text = (videoSettings.z.value as Array<String>)[videoSettings.R]
                val i22 = videoSettings.l.indexOf(settings.D)
                videoSettings.S = if ((i22 < 0)) 0 else i22
                val e16 = videoSettings.e
                e16?.Q0?.text = (videoSettings.A.value as Array<String>)[videoSettings.S]
                var i23 = m1.indexOf(settings.E)
                if ((i23 < 0)) {
                    // A missing value falls back to index 1. The chosen number of seconds is
                    // passed both as the plural quantity and as the format argument of time_sec.
                    i23 = 1
                }
                videoSettings.T = i23
                val e17 = videoSettings.e
                if (e17 != null) {
                    val view: TextView = e17.T0
                    val args = arrayOfNulls<Any?>(1)
                    val seconds = m1[i23]
                    val resources: Resources = activity.getResources()
                    args[0] = seconds
                    val quantityString = resources.getQuantityString(R.plurals.time_sec, seconds, *args)
                    view.text = quantityString
                }
                val i24 = videoSettings.n.indexOf(settings.F)
                videoSettings.U = if ((i24 < 0)) 0 else i24
                val e18 = videoSettings.e
                e18?.P0?.text = (videoSettings.B.value as Array<String>)[videoSettings.U]
                val i25 = videoSettings.o.indexOf(settings.G)
                videoSettings.V = if ((i25 < 0)) 0 else i25
                val e19 = videoSettings.e
                e19?.A0?.text = (videoSettings.C.value as Array<String>)[videoSettings.V]
                val i26 = videoSettings.p.indexOf(settings.H)
                videoSettings.W = if ((i26 < 0)) 0 else i26
                val e20 = videoSettings.e
                e20?.C0?.text = (videoSettings.D.value as Array<String>)[videoSettings.W]
                val i27 = videoSettings.q.indexOf(settings.I)
                videoSettings.X = if ((i27 < 0)) 0 else i27
                val e21 = videoSettings.e
                e21?.B0?.text = (videoSettings.E.value as Array<String>)[videoSettings.X]
                var i28: Int
                // With J false, Y is forced to 0 whatever K holds. With J true, K is looked up,
                // and index 2 is used when it is missing.
                if (!settings.J) {
                    i28 = 0
                } else {
                    i28 = videoSettings.r.indexOf(settings.K)
                    if ((i28 < 0)) {
                        i28 = 2
                    }
                }
                videoSettings.Y = i28
                videoSettings.a()
                videoSettings.Z = if (settings.l) 1 else 0
                val e22 = videoSettings.e
                e22?.z0?.text = (videoSettings.F.value as Array<String>)[videoSettings.Z]
                val i29 = videoSettings.s.indexOf(settings.m)
                // Same fallback rule written the other way round: a found index is kept, and a
                // missing one becomes 2.
                videoSettings.a0 = if ((i29 >= 0)) i29 else 2
                val e23 = videoSettings.e
                e23?.X0?.text = (videoSettings.G.value as Array<String>)[videoSettings.a0]
                val i30 = videoSettings.t.indexOf(settings.n)
                videoSettings.b0 = if ((i30 < 0)) 0 else i30
                val e24 = videoSettings.e
                e24?.N0?.text = (videoSettings.H.value as Array<String>)[videoSettings.b0]
                // L, M and N are inverted flags: false selects index 1.
                videoSettings.c0 = if (!settings.L) 1 else 0
                val e25 = videoSettings.e
                e25?.e1?.text = (videoSettings.I.value as Array<String>)[videoSettings.c0]
                videoSettings.d0 = if (!settings.M) 1 else 0
                val e26 = videoSettings.e
                e26?.b1?.text = (videoSettings.J.value as Array<String>)[videoSettings.d0]
                videoSettings.e0 = if (!settings.N) 1 else 0
                val e27 = videoSettings.e
                e27?.c1?.text = (videoSettings.K.value as Array<String>)[videoSettings.e0]
                otherSettings.e = binding
                val i31 = otherSettings.f.indexOf(settings.R)
                otherSettings.i = if ((i31 < 0)) 0 else i31
                val e28 = otherSettings.e
                e28?.V0?.text = (otherSettings.g.value as Array<String>)[otherSettings.i]
                // Inverted flag: S false selects index 1. a() then runs with the updated state.
                otherSettings.j = if (!settings.S) 1 else 0
                otherSettings.a()
                // Section visibility is only restored when the panel holds a binding. The loop
                // reads entries 0 to 4, so both the built list and panel.F need at least five
                // entries.
                val panelBinding = panel.h
                if (panelBinding != null) {
                    val list = SettingsPanel.buildSections(panelBinding)
                    // Expanded sections are shown with an upright arrow, collapsed ones are hidden.
                    for (i32 in 0..4) {
                        val section = list[i32] as SectionSpec
                        if (panel.F[i32]) {
                            // Only shown sections have their
                            // alpha reset to fully opaque.
                            section.content.visibility = View.VISIBLE
                            section.content.alpha = 1.0f
                            section.arrow.rotation = 0.0f
                        } else {
                            section.content.visibility = View.GONE
                            section.arrow.rotation = -90.0f
                        }
                    }
                }
                panel.l()
                panel.o = 0
                panel.j()
                val n = intArg
                // The locale is applied after all labels are set and before the layout request is
                // posted.
                LocaleHelper.applyLocale(panel.a)
                val s2 = panel.s
                val f9 = panel.e.f().toFloat()
                val layoutRequest = PostLayoutRequest(s2, f9)
                // Same immediate-or-deferred posting as the fund panel, but anchored on binding.h
                // and using the panel's key s.
                val anchor = binding.h
                if ((anchor.width > 0 && !anchor.isLayoutRequested)) {
                    EntryTransitions.pendingViews
                    EntryTransitions.schedule(anchor, layoutRequest)
                } else {
                    anchor.doOnLayout { DeferredViewUpdate(anchor, n, panel, binding, layoutRequest, 1).run() }
                }
                return Unit
            }
            5 -> {
                // Deletes the sort profile in the given slot; failures become an ApiError result.
                val repository = firstArg as SortProfileApi
                // The label 0 step builds the request and calls client.request. Label 1 takes the
                // response out of the ResultWrapper. A success becomes the ProfileList outcome. An
                // error becomes a FailureResult with code "profile_delete_error", and any other
                // exception becomes a "network_error" failure.
                val v = COROUTINE_SUSPENDED
                val m = label
                var outcome: Any?
                run l5@{
                    val exception: Exception
                    run l7@{
                        val response: Any?
                        if (m != 0) {
                            if (m != 1) {
                                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                                return null
                            }
                            try {
                                ResultUtils.throwOnFailure(result)
                                response = (result as ResultWrapper).value
                            } catch (cancelled: CancellationException) {
                                // Cancellation is rethrown in every try block so it still cancels
                                // the coroutine rather than being reported as a network error.
                                throw cancelled
                            } catch (failure: Exception) {
                                exception = failure
                                return@l7
                            }
                        } else {
                            ResultUtils.throwOnFailure(result)
                            try {
                                // The slot comes from intArg.coerceIn(0, 20) and is used both
                                // in the query and by ResponseParser.
                                val slot = intArg.coerceIn(0, 20)
                                val client = repository.client
                                val path = "/v3/teamplayer/profiles?slot=" + slot
                                val payload = secondArg as String
                                val request = RequestBody(12,
                                        path, payload)
                                val parser = ResponseParser(slot)
                                label = 1
                                // Label is already 1, so a suspended request resumes in the branch
                                // that unwraps the ResultWrapper.
                                response = client.request(request, parser, this)
                                if (response === v) {
                                    return v
                                }
                            } catch (cancelled: CancellationException) {
                                throw cancelled
                            } catch (failure: Exception) {
                                exception = failure
                                return@l7
                            }
                        }
                        try {
                            val error = ResultWrapper.exceptionOrNull(response)
                            if (error == null) {
                                outcome = response as ProfileList
                                return@l5
                            }
                            val apiError: ApiError? = error as? ApiError
                            // The code is taken from the error's h when it is an ApiError, and is
                            // 0 otherwise.
                            val code = apiError?.h ?: 0
                            var message = error.message
                            if (message == null) {
                                // A failure without a message falls back to the error_generic
                                // text.
                                message = repository.context.getString(R.string.error_generic)
                            }
                            val failure = ApiError(code, "profile_delete_error", message)
                            outcome = FailureResult(failure)
                            return@l5
                        } catch (cancelled: CancellationException) {
                            throw cancelled
                        } catch (failure: Exception) {
                            exception = failure
                        }
                    }
                    "deleteSortProfile: ".plus(ErrorLogger.logWithStackTrace(exception))
                    val string = repository.context.getString(R.string.error_network_short)
                    val apiError = ApiError(0, "network_error", string)
                    outcome = FailureResult(apiError)
                    return@l5
                }
                // Every finished run returns its outcome wrapped in ResultWrapper, whether that
                // outcome is a ProfileList or a FailureResult.
                return ResultWrapper(outcome)
            }
            6 -> {
                // Rename step: awaits rename(n, this, name) on binding.c, and label 1 resumes with
                // the value in a ResultWrapper. A non-failure response shows a short toast
                // (duration 0 is Toast.LENGTH_SHORT). A carried exception goes to ListBinding.a.
                val binding = firstArg as ListBinding
                val v = COROUTINE_SUSPENDED
                val m = label
                val response: Any?
                if (m != 0) {
                    if (m != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                    response = (result as ResultWrapper).value
                } else {
                    ResultUtils.throwOnFailure(result)
                    val viewModel = binding.c
                    val n = intArg
                    val name = secondArg as String
                    label = 1
                    response = viewModel.rename(n, this, name)
                    if (response === v) {
                        return v
                    }
                }
                if (response !is FailureResult) {
                    val context = binding.a
                    Toast.makeText(context, context.getString(R.string.sort_profile_renamed), 0).show()
                }
                val e = ResultWrapper.exceptionOrNull(response)
                if (e != null) {
                    ListBinding.a(binding, e)
                }
                return Unit
            }
            7 -> return fetchItems(result)
            8 -> return syncProfile(result)
            else -> {
                // Tries the first source and, if that fails, the second one.
                val n = intArg
                val path = secondArg as String
                val builder = firstArg as AuthorizedApiCall
                val v = COROUTINE_SUSPENDED
                val m = label
                val response: Any?
                run l8@{
                    val firstResponse: Any?
                    if (m != 0) {
                        if (m != 1) {
                            if (m == 2) {
                                ResultUtils.throwOnFailure(result)
                                response = (result as ResultWrapper).value
                                return@l8
                            }
                            Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        ResultUtils.throwOnFailure(result)
                        firstResponse = (result as ResultWrapper).value
                    } else {
                        ResultUtils.throwOnFailure(result)
                        // Without authorization no request is made: the job returns at once with a
                        // wrapped 403 ApiError using ErrorCodes.c's value and the
                        // error_not_authorized text.
                        if (!(builder.authCheck.isAllowed() as Boolean)) {
                            val errorCode = ErrorCodes.c.value
                            val string = builder.context.getString(R.string.error_not_authorized)
                            val apiError = ApiError(403,
                                    errorCode,
                                    string)
                            val failure = FailureResult(apiError)
                            return ResultWrapper(failure)
                        }
                        val primary = builder.primaryUrl
                        label = 1
                        // Label 1 marks the primary call. Its resumed value is unwrapped from
                        // ResultWrapper before the failure check below.
                        firstResponse = AuthorizedApiCall.call(builder, primary, path, n, this)
                        if (firstResponse === v) {
                            return v
                        }
                    }
                    // Any response that is not a FailureResult is returned wrapped, and the
                    // fallback URL is not tried.
                    if (firstResponse !is FailureResult) {
                        return ResultWrapper(firstResponse)
                    }
                    val fallback = builder.fallbackUrl
                    // Label 2 marks the fallback call. Its response is wrapped and returned
                    // whether it succeeded or failed, so only one retry is ever made.
                    label = 2
                    response = AuthorizedApiCall.call(builder, fallback, path, n, this)
                    if (response === v) {
                        return v
                    }
                }
                return ResultWrapper(response)
            }
        }
    }

    companion object
}
