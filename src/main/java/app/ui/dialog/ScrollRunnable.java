package app.ui.dialog;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import u0.w_2;

/**
 * Sets the scroll view's vertical offset to the value held in scrollHeight. The value is read when
 * the runnable runs, not when it is built.
 */
public final class ScrollRunnable implements Runnable {

    public final NestedScrollView scrollView;
    public final r5.l_2 scrollHeight;

    public ScrollRunnable(NestedScrollView scrollView, r5.l_2 scrollHeight) {
        this.scrollView = scrollView;
        this.scrollHeight = scrollHeight;
    }

    @Override
    public final void run() {
        final View view = this.scrollView;
        final r5.l_2 intRef = this.scrollHeight;
        w_2.d(intRef, "$scrollHeight");
        view.setScrollY(intRef.d);
    }

}
