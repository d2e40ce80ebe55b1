/*
 * Continuation base for restricted suspension: it always reports EmptyCoroutineContext, and its
 * constructor throws IllegalArgumentException for any completion whose context is anything else.
 */
package continuations;

import coroutines.Continuation;
import coroutines.CoroutineContext;
import coroutines.EmptyCoroutineContext;

public abstract class RestrictedContinuation extends BaseContinuation {
    public RestrictedContinuation(Continuation<Object> continuation) {
        super(continuation);
        // A null completion passes this check.
        if (continuation != null && !(continuation.getContext() == EmptyCoroutineContext.INSTANCE)) {
            throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext".toString());
        }
    }

    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
