/*
 * Expands or collapses a section when its header is clicked. It flips the container's visibility
 * and animates the arrow to match. It records the new state in the owning StopRouteFragment's
 * isExpanded. On expand, it restores a saved scroll offset in the fragment's nested scroll view.
 */
package app.ui;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import by.braverel.transport.R;

public final class ExpandToggleListener implements View.OnClickListener {

    public final LinearLayout container;
    public final ImageView arrow;
    public final StopRouteFragment owner;
    public final View scrollParent;
    public final int scrollY;

    public ExpandToggleListener(LinearLayout container, ImageView arrow, StopRouteFragment owner, View scrollParent, int scrollY) {
        this.container = container;
        this.arrow = arrow;
        this.owner = owner;
        this.scrollParent = scrollParent;
        this.scrollY = scrollY;
    }

    @Override
    public final void onClick(View view) {
        // Any state other than GONE, including INVISIBLE, becomes GONE, so repeated clicks
        // alternate between GONE and VISIBLE.
        container.setVisibility(container.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        arrow.animate()
                .rotation(container.getVisibility() == View.GONE ? 180f : 0f)
                .setInterpolator(new AccelerateDecelerateInterpolator());
        owner.isExpanded = container.getVisibility() == View.VISIBLE;
        if (owner.isExpanded) {
            NestedScrollView scrollView = scrollParent.findViewById(R.id.stop_route_nested_scroll_view);
            // Posting runs the scroll after the next layout pass, so the offset applies to the
            // newly visible content and not the collapsed height.
            scrollView.post(() -> scrollView.setScrollY(scrollY));
        }
    }
}
