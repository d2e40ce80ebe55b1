/*
 * Status callback for a Boolean task source; l does nothing, and y turns the reported status into
 * true or into a failure.
 */
package app.location;

import com.google.android.gms.common.api.Status;

public final class StatusResultCallback extends s3.e_2 {
    public final d4.e_2<Boolean> taskCompletionSource;

    public StatusResultCallback(d4.e_2<Boolean> taskCompletionSource) {
        this.taskCompletionSource = taskCompletionSource;
    }

    @Override
    public final void l() {
    }

    @Override
    public final void y(s3.b_2 statusResult) {
        Status status = statusResult.d;
        // A missing status is reported as a failure built from code 8 with a fixed message; only
        // code 0 yields true, and any other code goes through h3.b_2.a.
        if (status == null) {
            this.taskCompletionSource.b(new f3.b_2(new Status(8, "Got null status from location service")));
        } else if (status.e == 0) {
            this.taskCompletionSource.a(true);
        } else {
            this.taskCompletionSource.b(h3.b_2.a(status));
        }
    }
}
