/*
 * Links steps into a list: run clears its operation's enabled flag, passes its location callback
 * to the w3.a_2 callback's d, then runs the next task, so a chain runs in order from this node to
 * its end.
 */
package app.location;

public final class ChainedTask {
    public final w3.a_2 callback;
    public final LocationOperation operation;
    public final LocationCallbacks locationCallback;
    public final ChainedTask next;

    public ChainedTask(w3.a_2 callback, LocationOperation operation, LocationCallbacks locationCallback, ChainedTask next) {
        this.callback = callback;
        this.operation = operation;
        this.locationCallback = locationCallback;
        this.next = next;
    }

    public final void run() {
        w3.a_2 callback = this.callback;
        LocationOperation operation = this.operation;
        LocationCallbacks locationCallback = this.locationCallback;
        ChainedTask nextTask = this.next;
        // Clearing the flag first makes any later CheckedLocationOp.a on this operation return
        // without acting.
        operation.enabled = false;
        callback.d(locationCallback);
        if (nextTask != null) {
            nextTask.run();
        }
    }
}
