/*
 * Continuation base that holds a coroutine context and a slot for an intercepted continuation. The
 * context is taken from the completion continuation or passed in directly. releaseIntercepted
 * hands any intercepted wrapper back to the context's interceptor, then puts the
 * CompletedContinuation marker in the slot.
 */
package continuations;

import coroutines.Continuation;
import coroutines.ContinuationInterceptor;
import coroutines.CoroutineContext;

import java.util.Objects;

public abstract class InterceptingContinuation extends BaseContinuation {
    public final CoroutineContext context;
    public transient Continuation<Object> intercepted;

    public InterceptingContinuation(Continuation<Object> continuation) {
        super(continuation);
        this.context = continuation != null ? continuation.getContext() : null;
    }

    @Override
    public final void releaseIntercepted() {
        Continuation<Object> continuation = this.intercepted;
        // Nothing is released when no wrapper was made or when interception returned this
        // continuation itself.
        if (continuation != null && continuation != this) {
            CoroutineContext context = this.context;
            // The context must hold a ContinuationInterceptor element under this key for the cast
            // and call below to succeed.
            CoroutineContext.Element element = context.get(ContinuationInterceptor.Key.INSTANCE);
            ((ContinuationInterceptor) element).releaseInterceptedContinuation(continuation);
        }
        this.intercepted = CompletedContinuation.INSTANCE;
    }

    public InterceptingContinuation(Continuation<Object> continuation, CoroutineContext context) {
        super(continuation);
        this.context = context;
    }

    @Override
    public final CoroutineContext getContext() {
        CoroutineContext context = this.context;
        // Throws NullPointerException when the first constructor was given a null continuation.
        Objects.requireNonNull(context);
        return context;
    }
}
