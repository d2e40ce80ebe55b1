/*
 * Status callback that ties a ChainedTask to a Void task source.
 */
package app.location;

import com.google.android.gms.common.api.Status;

public final class RemoveCallback extends s3.e_2 {
    public final ChainedTask chain;
    public final d4.e_2 taskSource;

    public RemoveCallback(d4.e_2<Void> taskSource, ChainedTask chain) {
        this.taskSource = taskSource;
        this.chain = chain;
    }

    @Override
    public final void l() {
        // Repeats ChainedTask.run on the held chain: disable the operation first, then call the
        // callback's d, then run the rest of the chain.
        ChainedTask task = this.chain;
        w3.a_2 callback = task.callback;
        LocationOperation operation = task.operation;
        LocationCallbacks locationCallback = task.locationCallback;
        ChainedTask nextTask = task.next;
        operation.enabled = false;
        callback.d(locationCallback);
        if (nextTask != null) {
            nextTask.run();
        }
    }

    @Override
    public final void y(s3.b_2 statusResult) {
        Status status = statusResult.d;
        d4.e_2 taskSource = this.taskSource;
        // Any status code of 0 or below counts as success and completes with null; a code such as
        // 8 fails and goes to the source's a.c wrapped in f3.b_2.
        boolean succeeded = status.e <= 0;
        if (succeeded) {
            taskSource.a(null);
        } else {
            taskSource.a.c(new f3.b_2(status));
        }
    }
}
