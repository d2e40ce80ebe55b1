/*
 * Stores the vertical scroll offset into StopRouteFragment2.scrollOffset on each scroll change,
 * which ScrollRestoreTask reads back.
 */
package app.ui;

import android.view.View;

public final class ScrollPositionListener implements View.OnScrollChangeListener {
    public final StopRouteFragment2 fragment;

    public ScrollPositionListener(StopRouteFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        StopRouteFragment2 target = this.fragment;
        // Only scrollY is kept; horizontal scrolling is ignored.
        target.scrollOffset = scrollY;
    }
}
