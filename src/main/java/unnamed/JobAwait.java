package unnamed;

/** A job's awaited result in compiled form. */
public final class JobAwait {
    private JobAwait() {
    }

    /**
     * Waits for job and gives its result (a Deferred's value, else Unit), in compiled form: completion is the
     * caller's continuation, or the resumed frame (AwaitResultContinuation, which keeps scope and job across the wait).
     */
    public static Object awaitResult(kotlinx.coroutines.CoroutineScope scope, kotlinx.coroutines.Job job, kotlin.coroutines.Continuation<Object> completion) {
        AwaitResultContinuation frame;
        if (completion instanceof AwaitResultContinuation resumed && (resumed.label & Integer.MIN_VALUE) != 0) {
            resumed.label -= Integer.MIN_VALUE;
            frame = resumed;
        } else {
            frame = new AwaitResultContinuation(completion);
        }
        if (frame.label == 0) {
            ResultUtils.throwOnFailure(frame.result);
            frame.scope = scope;
            frame.job = job;
            frame.label = 1;
            // The value, or the suspended marker: the frame then resumes here with the value in result.
            return job instanceof kotlinx.coroutines.Deferred<?> deferred ? deferred.await(frame) : job.join(frame);
        }
        ResultUtils.throwOnFailure(frame.result);
        return frame.result;
    }
}
