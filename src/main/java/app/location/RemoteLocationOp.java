/*
 * Client operation: a wraps the task source in a RemoveCallback whose ChainedTask disables the
 * operation and notifies the callback, stamps the request with callback.b, then hands request,
 * listener holder and RemoveCallback to apiClient.B.a while holding the lock on B.
 */
package app.location;

import tracking.LocationTracker;

public final class RemoteLocationOp implements g3.l_2 {
    public final w3.a_2 callback;
    public final LocationOperation operation;
    public final LocationCallbacks locationCallback;
    public final ChainedTask next;
    public final s3.q_2 request;
    public final g3.g_2 listenerHolder;

    public RemoteLocationOp(w3.a_2 callback, LocationOperation operation, s3.q_2 request, g3.g_2 listenerHolder) {
        this.callback = callback;
        this.operation = operation;
        // The LocationTracker callback is read once here, so a later change to that static field
        // does not reach this operation; next is always null.
        this.locationCallback = LocationTracker.callback;
        this.next = null;
        this.request = request;
        this.listenerHolder = listenerHolder;
    }

    @Override
    public final void a(Object apiClient, Object taskCompletionSource) {
        w3.a_2 callback = this.callback;
        LocationOperation operation = this.operation;
        LocationCallbacks locationCallback = this.locationCallback;
        ChainedTask nextTask = this.next;
        s3.q_2 request = this.request;
        g3.g_2 listenerHolder = this.listenerHolder;
        // Both casts throw ClassCastException if the caller passes other types.
        s3.o_2 apiClient2 = (s3.o_2) apiClient;
        d4.e_2 taskSource = (d4.e_2) taskCompletionSource;
        RemoveCallback stateCallback = new RemoveCallback(taskSource, new ChainedTask(callback, operation, locationCallback, nextTask));
        request.m = callback.b;
        synchronized (apiClient2.B) {
            apiClient2.B.a(request, listenerHolder, stateCallback);
        }
    }
}
