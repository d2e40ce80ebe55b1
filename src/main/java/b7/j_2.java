/*
 * Walks the providers yielded by i_2.a() through the concrete a_2, casting each to k_2 and handing
 * it to k_2.d in turn. Static a and b are shared holders: a flag starting false and an initially
 * empty j_2 reference.
 */
package b7;

import java.util.Iterator;
import java.util.ServiceConfigurationError;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public abstract class j_2
{

    public static final AtomicBoolean a = new AtomicBoolean(false);
    public static final AtomicReference<j_2> b = new AtomicReference<>();


    /**
     * Perform initialization on all services providers
     *
     */
    public abstract void a();

    public static final class a_2 extends j_2
    {

        @Override
        public final void a() {

            final Iterator iterator = i_2.a();

            while (iterator.hasNext()) {

                // An error rethrown for one provider ends the loop, so later providers are then
                // skipped.
                final k_2 provider = (k_2) iterator.next();
                try {

                    k_2.d(provider);
                } catch (final ServiceConfigurationError err) {

                    // a security exception is tolerated, any other error is rethrown
                    if (!(err.getCause() instanceof SecurityException)) {

                        throw err;
                    }
                }
            }
        }
    }

}
