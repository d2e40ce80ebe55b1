/*
 * Runnable bound to a ConstraintTrackingWorker and an inner ListenableFuture; inside a block
 * synchronized on the worker's j, it calls b when k is true and otherwise passes the inner future
 * to l.l.
 */
package work;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import v4.ListenableFuture;

public final class WorkerResultRunnable implements Runnable {

    public final ConstraintTrackingWorker worker;

    public final ListenableFuture innerFuture;

    public WorkerResultRunnable(ConstraintTrackingWorker worker, ListenableFuture innerFuture) {
        this.worker = worker;
        this.innerFuture = innerFuture;
    }

    @Override
    public final void run() {
        // k is read and acted on under one monitor, so other code synchronized on j cannot change
        // it in between.
        synchronized (this.worker.j) {
            if (this.worker.k) {
                this.worker.b();
            } else {
                this.worker.l.l(this.innerFuture);
            }
        }
    }
}
