package app.transport.updatedata;

import a6.k0_2;

public final class FetchRunnable implements Runnable {
    public final int routeId;

    public FetchRunnable(int i) {
        this.routeId = i;
    }

    @Override
    public final void run() {
        // Each run launches a new fetch for the same id, so posting this runnable again repeats
        // the fetch.
        b.j_2.n(b.a_2.a(k0_2.b), k0_2.a, new ScoreboardFetchCoroutine(this.routeId, null), 2);
    }
}
