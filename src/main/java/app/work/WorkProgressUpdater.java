/*
 * Keeps the WorkDatabase and the taskExecutor passed to its constructor in final fields. TAG is
 * built once, when the class loads, from the string "WorkProgressUpdater".
 */
package app.work;

import androidx.work.impl.WorkDatabase;

public final class WorkProgressUpdater implements y0.q_2 {

    public static final String TAG = y0.l_2.e("WorkProgressUpdater");
    public final WorkDatabase workDatabase;
    public final k1.a_2 taskExecutor;

    public WorkProgressUpdater(
            WorkDatabase workDatabase, k1.a_2 taskExecutor) {
        this.workDatabase = workDatabase;
        this.taskExecutor = taskExecutor;
    }
}
