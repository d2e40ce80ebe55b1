/*
 * Continuation state for UpdateWorker.updateData. On resume, g stores the value in result, sets
 * the top bit of label and calls updateData again with this object and force false, using the
 * worker held in workerRef.
 */
package app.transport.updatedata;

import by.braverel.transport.update.UpdateWorker;

import java.util.Map;

public final class UpdateDataContinuation extends l5.c_2 {
    public boolean force;
    public Object result;
    public UpdateWorker worker;
    public Map dataMap;
    public int label;
    public final UpdateWorker workerRef;

    public UpdateDataContinuation(UpdateWorker updateWorker, j5.d_2 continuation) {
        super(continuation);
        this.workerRef = updateWorker;
    }

    @Override
    public final Object g(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return UpdateWorker.updateData(this.workerRef, false, this);
    }
}
