/*
 * Restores a scroll position: when run, it sets the NestedScrollView's scrollY to the value held
 * in the shared IntRef.
 */
package app.ui.dialog;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import kotlin.jvm.internal.Ref;

import kotlin.jvm.internal.Intrinsics;

public final class ScrollRunnable implements Runnable {

    public final NestedScrollView scrollView;
    public final Ref.IntRef scrollHeight;

    public ScrollRunnable(NestedScrollView scrollView, Ref.IntRef scrollHeight) {
        this.scrollView = scrollView;
        this.scrollHeight = scrollHeight;
    }

    @Override
    public final void run() {
        final View view = this.scrollView;
        final Ref.IntRef intRef = this.scrollHeight;
        Intrinsics.checkNotNullParameter(intRef, "$scrollHeight");
        // element is read when the runnable runs, not when it is built, so a height written into
        // the ref after posting is the one applied.
        view.setScrollY(intRef.element);
    }

}
