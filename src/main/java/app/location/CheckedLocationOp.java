/*
 * Location operation that, while still enabled, hands the key held in listenerKey.c to the
 * client's F together with a StatusResultCallback that reports to the Boolean task source.
 */
package app.location;

public final class CheckedLocationOp extends LocationOperation {
    public final w3.a_2 callback;
    public final g3.g_2 listenerKey;

    public CheckedLocationOp(w3.a_2 callback, g3.g_2 listenerKey) {
        this.callback = callback;
        this.listenerKey = listenerKey;
    }

    @Override
    public final void a(s3.o_2 apiClient, d4.e_2<Boolean> taskSource) {
        if (enabled) {
            StatusResultCallback resultCallback = new StatusResultCallback(taskSource);
            try {
                g3.g_2.a_2 key = this.listenerKey.c;
                // With no key, or once disabled, the method returns without calling the task
                // source.
                if (key == null) {
                    return;
                }
                apiClient.F(key, resultCallback);
                return;
            } catch (RuntimeException e) {
                // A RuntimeException from F is passed to the task source's b instead of
                // propagating.
                taskSource.b(e);
                return;
            }
        }
    }
}
