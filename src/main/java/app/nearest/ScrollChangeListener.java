package app.nearest;

import androidx.core.widget.NestedScrollView;

public final class ScrollChangeListener implements NestedScrollView.OnScrollChangeListener {
    public final NearestRouteFragment fragment;

    public ScrollChangeListener(NearestRouteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Only the vertical offset is kept; it is the target the list scrolls back to.
        this.fragment.scrollTarget = scrollY;
    }
}
