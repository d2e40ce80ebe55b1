/*
 * Reapplies StopRouteFragment2.scrollOffset, the value ScrollPositionListener records, to a
 * NestedScrollView when run.
 */
package app.ui;

import androidx.core.widget.NestedScrollView;

public final class ScrollRestoreTask implements Runnable {
    public final NestedScrollView scrollView;
    public final StopRouteFragment2 fragment;

    public ScrollRestoreTask(NestedScrollView scrollView, StopRouteFragment2 fragment) {
        this.scrollView = scrollView;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        NestedScrollView target = this.scrollView;
        StopRouteFragment2 owner = this.fragment;
        // The offset is read when run executes, not when the task is built, so it reflects the
        // latest recorded scroll.
        target.setScrollY(owner.scrollOffset);
    }
}
