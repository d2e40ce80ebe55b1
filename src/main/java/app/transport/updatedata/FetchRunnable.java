/*
 * Posted to a handler as a delayed task. Each run creates a fresh coroutine scope on the default
 * dispatcher and launches ScoreboardFetchCoroutineKt.fetchScoreboard with the stored routeId on
 * the IO dispatcher, so run returns at once.
 */
package app.transport.updatedata;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class FetchRunnable implements Runnable {
    public final int routeId;

    public FetchRunnable(int i) {
        this.routeId = i;
    }

    @Override
    public final void run() {
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault()), Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, cont) -> ScoreboardFetchCoroutineKt.fetchScoreboard(this.routeId, cont));
    }
}
