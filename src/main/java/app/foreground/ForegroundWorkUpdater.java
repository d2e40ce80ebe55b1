package app.foreground;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.foreground.SystemForegroundDispatcher;

import h1.p_2;
import h1.q_2;
import h1.r_2;

/**
 * A {@link Runnable} that looks up a work spec by its id and adds it to the
 * dispatcher's tracked work specs when {@link p_2#b()} returns true.
 */
public final class ForegroundWorkUpdater implements Runnable {
    // The dispatcher that tracks the work specs
    public final SystemForegroundDispatcher tracker;

    // The instance of the WorkDatabase
    public final WorkDatabase database;

    // The ID of the WorkSpec
    public final String workSpecId;

    public ForegroundWorkUpdater(
            SystemForegroundDispatcher tracker,
            WorkDatabase database,
            String workSpecId) {
        this.tracker = tracker;
        this.database = database;
        this.workSpecId = workSpecId;
    }

    @Override
    public final void run() {
        // A missing id is ignored; only a record whose b() returns true is added to the
        // dispatcher.
        q_2 workSpecDao = database.w();
        p_2 workSpec = ((r_2) workSpecDao).i(workSpecId);
        if (workSpec != null && workSpec.b()) {
            // The map put, the set add and the call with the whole set share one lock on
            // tracker.g, so the set passed on already holds the new record.
            synchronized (tracker.g) {
                tracker.j.put(workSpecId, workSpec);
                tracker.k.add(workSpec);
                tracker.l.b(tracker.k);
            }
        }
    }
}
