package app.scroll;

import androidx.core.widget.NestedScrollView;

/**
 * Scrolls the view to a vertical offset; posted so that it runs after layout.
 */
public final class ScrollRunnable implements Runnable {
    public final NestedScrollView scrollView;
    public final int y;
    public final int kind;

    public ScrollRunnable(NestedScrollView scrollView, int y, int kind) {
        this.scrollView = scrollView;
        this.y = y;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.y);
    }
}
