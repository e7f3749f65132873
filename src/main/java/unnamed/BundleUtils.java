package unnamed;

import kotlin.jvm.internal.Intrinsics;

/** Static helpers: kotlin's null-safe equality (Intrinsics.areEqual) and a job's awaited result in compiled form. */
public final class BundleUtils {
    private BundleUtils() {
    }

    /** kotlin's null-safe equality (Intrinsics.areEqual). */
    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static boolean matches(String first, String second) {
        return Intrinsics.areEqual(first, second);
    }

    public static boolean equal(Object first, Object second) {
        return areEqual(first, second);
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
