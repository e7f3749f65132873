/*
 * One collector class serves several emit behaviours, fixed by chType in the constructors and
 * dispatched in emit. The three untyped slots primary, secondary and downstream hold different
 * objects for each behaviour and are cast back in each branch. Each branch is a suspend state
 * machine: it adopts the incoming continuation as its frame when that frame is resuming, or wraps
 * it in a new frame. It then saves what it needs in the frame, sets the next label, and returns
 * COROUTINE_SUSPENDED if a callee suspends. All four fields are vals, so state that changes
 * between emits lives in the holders passed in. Type 3 goes through updateAll, which compares list
 * keys with those stored on the previous update before refreshing a view.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

// Collector whose behaviour depends on chType: 0 passes on distinct values, 1 drops values while the
// predicate holds, 2 passes on a computed value, 3 updates a list owner, other values emit in a given context.
class ChainedFlowCollector : CompiledCollector {

    /**
     * Selects the branch of emit. The constructors fix it at 1, 2 or 4, or take it from the
     * caller, and any value outside 0 to 3 falls to the context branch.
     */
    @JvmField
    val chType: Int

    /**
     * What primary, secondary and downstream hold for each type. Type 0 has a DistinctFlow, the
     * last-key holder and the next collector. Type 1 has the flag that ends dropping, the
     * predicate and the next collector. Type 2 has a database, a transaction block and the next
     * collector. Type 3 has a ListOwner plus holders for the last keys and the last selection key.
     * The context type has the context, a value computed from it and an EmitBlock.
     */
    @JvmField
    val primary: Any?

    @JvmField
    val secondary: Any?

    @JvmField
    val downstream: Any?

    constructor(downstream: CompiledCollector, context: CoroutineContext) {
        // chType 4 lands in emit's else branch, which hands the context, the value computed here
        // from it and the wrapped downstream to SafeUtils.runInContext.
        chType = 4
        primary = context
        secondary = FlowSupport.countElements(context)
        this.downstream = EmitBlock(4, null, downstream)
    }

    // Records the new keys and selection, hands the list to the owner, then refreshes its container
    fun updateAll(list: List<*>, completion: Continuation<Any?>?): Any? {
        // The frame carries keys, selection key and the changed flag across the suspension in
        // ListOwner.submit, because locals are lost when this call returns.
        var frame: ListUpdateState? = null
        // Reuse the continuation when it is resuming this call
        if (completion is ListUpdateState) {
            val label = completion.label
            // A set sign bit marks a resume, and subtracting Int.MIN_VALUE clears it so that label
            // again holds the saved step. Without that bit the completion belongs to a caller and
            // gets wrapped instead.
            if ((label and Int.MIN_VALUE) != 0) {
                completion.label = label - Int.MIN_VALUE
                frame = completion
            }
        }
        if (frame == null) {
            frame = ListUpdateState(this, completion)
        }

        val outcome = frame.result
        val suspended = COROUTINE_SUSPENDED
        val changed: Boolean
        val selectionKey: String?
        val keys: ArrayList<*>
        when (frame.label) {
            0 -> {
                Checks.throwOnFailure(outcome)
                // Collects each entry's id in list order; entries with ids 7 and 9 give [7, 9].
                // listsDiffer compares these with the keys kept in secondary from the previous
                // update, which may be null.
                val newKeys = ArrayList<Any?>(CollectionUtils.sizeOf(list))
                val iterator = list.iterator()
                while (iterator.hasNext()) {
                    newKeys.add((iterator.next() as ListEntry).id)
                }
                keys = newKeys
                changed = ListOwner.listsDiffer(
                    primary as ListOwner,
                    (secondary as ValueHolder).value as List<*>?,
                    newKeys
                )
                selectionKey = primary.store.config.selectionKey
                // keyChanged compares this selection key with the one stored in downstream's
                // holder and is passed to submit.
                val keyChanged = selectionKey != (downstream as ValueHolder).value
                primary.tracker.reset()
                val owner = primary
                val adapter = owner.adapter
                frame.keys = newKeys
                frame.selectionKey = selectionKey
                frame.changed = changed
                // Label 1 is set before submit so that a resume lands in the branch that restores
                // these saved values.
                frame.label = 1
                if (ListOwner.submit(owner, adapter, list, keyChanged, frame) === suspended) {
                    return suspended
                }
            }
            1 -> {
                changed = frame.changed
                selectionKey = frame.selectionKey
                keys = frame.keys
                Checks.throwOnFailure(outcome)
            }
            else -> {
                // Any other label means the frame was resumed without this call having started it.
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }

        (secondary as ValueHolder).value = keys
        (downstream as ValueHolder).value = selectionKey
        // Keys and selection key are written back only after submit has finished, and they become
        // the baseline for the next update's comparison.
        val container = (primary as ListOwner).view
        val scroller = container.scroller
        // Turning the scroller on applies an update it was holding. When it is already enabled,
        // nothing pending is applied here.
        if (!scroller.enabled) {
            scroller.enabled = true
            val pending = scroller.pending
            if (pending != null) {
                scroller.apply(pending)
            }
        }
        // changed is OR-ed in so that a change flagged earlier and not yet dispatched stays set;
        // for example, dataChanged true with changed false stays true. Unfreezing and requesting
        // are done before dispatch so that dispatch sees them.
        val flags = container.flags
        flags.frozen = false
        flags.dataChanged = flags.dataChanged || changed
        flags.structureChanged = flags.structureChanged || changed
        flags.requested = true
        flags.dispatch()
        return Unit
    }

    /**
     * Each branch returns Unit when done, COROUTINE_SUSPENDED when a callee suspended, or null
     * after the bad-resume error.
     */
    override fun emit(value: Any?, completion: Continuation<Any?>?): Any? {
        // In type 1, collector and item are restored from the frame when resuming after the
        // predicate, because the predicate may suspend between the test and the emit.
        var collector = this
        var item = value
        val type = chType
        var unit: Any? = Unit
        val suspended = COROUTINE_SUSPENDED
        val downstream = this.downstream
        val secondary = this.secondary
        val primary = this.primary

        when (type) {
            0 -> {
                val holder = secondary as ValueHolder
                val distinct = primary as DistinctFlow
                var frame: DistinctEmitState? = null
                if (completion is DistinctEmitState) {
                    val label = completion.label
                    if ((label and Int.MIN_VALUE) != 0) {
                        completion.label = label - Int.MIN_VALUE
                        frame = completion
                    }
                }
                if (frame == null) {
                    frame = DistinctEmitState(this, completion)
                }
                val outcome = frame.result
                val label = frame.label
                // Label 1 means the downstream emit suspended and has now resumed, so only a
                // failure check is left.
                if (label != 0) {
                    if (label == 1) {
                        Checks.throwOnFailure(outcome)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        unit = null
                    }
                } else {
                    Checks.throwOnFailure(outcome)
                    // The selected key is compared, not the value itself, and areEquivalent
                    // receives the previous key first.
                    val key = distinct.keySelector.select(value)
                    val previous = holder.value
                    // Pass the value on only when its key differs from the previous one
                    if (previous === FlowSupport.NO_VALUE || !distinct.areEquivalent.invoke(previous, key)) {
                        // The key is stored before emitting so that the next value compares
                        // against it. Keys 1, 1, 2 pass on the first and third values, and any
                        // value passes while the holder still holds NO_VALUE.
                        holder.value = key
                        val next = downstream as CompiledCollector
                        frame.label = 1
                        if (next.emit(value, frame) === suspended) {
                            unit = suspended
                        }
                    }
                }
                return unit
            }
            1 -> {
                // Label 1 resumes a pass-through emit, label 2 resumes the predicate, and label 3
                // resumes the emit of the first value the predicate rejected.
                var frame: DropWhileEmitState? = null
                if (completion is DropWhileEmitState) {
                    val label = completion.label
                    if ((label and Int.MIN_VALUE) != 0) {
                        completion.label = label - Int.MIN_VALUE
                        frame = completion
                    }
                }
                if (frame == null) {
                    frame = DropWhileEmitState(this, completion)
                }
                var outcome = frame.result
                val label = frame.label
                if (label != 0) {
                    if (label == 1) {
                        Checks.throwOnFailure(outcome)
                        return unit
                    }
                    if (label != 2) {
                        if (label != 3) {
                            Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        Checks.throwOnFailure(outcome)
                        return unit
                    }
                    // When resuming after the predicate, the value and collector parked before the
                    // test are restored, and outcome holds the predicate's answer.
                    item = frame.value
                    collector = frame.collector
                    Checks.throwOnFailure(outcome)
                } else {
                    Checks.throwOnFailure(outcome)
                    // Once the predicate has failed, every value is passed on
                    if ((primary as FlagHolder).value) {
                        val next = downstream as CompiledCollector
                        frame.label = 1
                        if (next.emit(value, frame) === suspended) {
                            return suspended
                        }
                        return unit
                    }
                    // Collector and value are parked in the frame because the predicate may
                    // suspend.
                    val predicate = secondary as SuspendPredicate
                    frame.collector = this
                    frame.value = value
                    frame.label = 2
                    outcome = predicate.test(value, frame)
                    if (outcome === suspended) {
                        return suspended
                    }
                }
                // A true answer drops the value. The first false answer sets the shared flag, so
                // later values take the pass-through path above untested; with x < 3 over 1, 2, 5,
                // 1, only 5 and the last 1 go on.
                if (outcome as Boolean) {
                    return unit
                }
                (collector.primary as FlagHolder).value = true
                val next = collector.downstream as CompiledCollector
                // The parked references are cleared before the emit that may suspend, so the frame
                // stops holding them.
                frame.collector = null
                frame.value = null
                frame.label = 3
                if (next.emit(item, frame) !== suspended) {
                    return unit
                }
                unit = suspended
                return unit
            }
            2 -> {
                var frame: MappedEmitState? = null
                if (completion is MappedEmitState) {
                    val label = completion.label
                    if ((label and Int.MIN_VALUE) != 0) {
                        completion.label = label - Int.MIN_VALUE
                        frame = completion
                    }
                }
                if (frame == null) {
                    frame = MappedEmitState(this, completion)
                }
                var outcome = frame.result
                val label = frame.label
                val next: CompiledCollector
                if (label != 0) {
                    if (label != 1) {
                        if (label == 2) {
                            Checks.throwOnFailure(outcome)
                            return unit
                        }
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // When resuming after the query, the downstream saved before it is restored,
                    // and outcome is the query's result.
                    next = frame.downstream
                    Checks.throwOnFailure(outcome)
                } else {
                    Checks.throwOnFailure(outcome)
                    next = downstream as CompiledCollector
                    val items = value as Set<*>
                    val database = primary as TransactionDatabase
                    val block = secondary as TransactionBlock
                    frame.downstream = next
                    frame.label = 1
                    // The query runs with the database, the block and two flags. Its result, not
                    // the incoming value, is what gets emitted below.
                    outcome = QueryRunner.execute(frame, database, true, false, block)
                    if (outcome === suspended) {
                        return suspended
                    }
                }
                // downstream is cleared from the frame before the emit, so label 2 only has to
                // finish.
                frame.downstream = null
                frame.label = 2
                if (next.emit(outcome, frame) !== suspended) {
                    return unit
                }
                unit = suspended
                return unit
            }
            // List updates use their own frame type inside updateAll, so the completion is passed
            // through unchanged.
            3 -> return updateAll(value as List<*>, completion)
            else -> {
                // The value is emitted through the EmitBlock inside the stored context, and any
                // result that is not a suspension is replaced by Unit.
                val out = SafeUtils.runInContext(
                    primary as CoroutineContext,
                    value,
                    secondary,
                    downstream as EmitBlock,
                    completion
                )
                return if (out === suspended) out else unit
            }
        }
    }

    /**
     * The FlagHolder is shared across emits, and once it is true every value passes without
     * calling the predicate.
     */
    constructor(matched: FlagHolder, downstream: CompiledCollector, predicate: SuspendPredicate) {
        chType = 1
        primary = matched
        this.downstream = downstream
        secondary = predicate
    }

    /**
     * Serves the distinct and list-update branches, both of which keep a ValueHolder in secondary.
     * The caller supplies chType.
     */
    constructor(primary: Any?, holder: ValueHolder, downstream: Any?, type: Int) {
        chType = type
        this.primary = primary
        secondary = holder
        this.downstream = downstream
    }

    /**
     * Each incoming value triggers a run of the block against the database, and the result goes
     * downstream.
     */
    constructor(downstream: CompiledCollector, database: TransactionDatabase, block: TransactionBlock) {
        chType = 2
        this.downstream = downstream
        primary = database
        secondary = block
    }
}
