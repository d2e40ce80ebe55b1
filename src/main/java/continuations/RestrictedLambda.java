/*
 * Restricted-suspension counterpart of ContinuationLambda: it renders as a lambda while not
 * attached to a completion, but its arity is always two instead of being passed in.
 */
package continuations;

import coroutines.Continuation;

import functions.FunctionBase;
import functions.Reflection;

public abstract class RestrictedLambda extends RestrictedContinuation implements FunctionBase<Object> {
    public final int arity;

    @Override
    public final int getArity() {
        return this.arity;
    }

    @Override
    public final String toString() {
        if (completion != null) {
            return super.toString();
        }
        String rendered = Reflection.factory.renderLambdaToString(this);
        return rendered;
    }

    public RestrictedLambda(Continuation continuation) {
        super(continuation);
        this.arity = 2;
    }
}
