/*
 * Moves the guide one page forward: the current page is removed and, while its number is below the
 * last, a new GuideFragment for the next number is added under the same tag.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import by.braverel.transport.R;

public final class NextGuideClickListener implements View.OnClickListener {
    public final GuideFragment fragment;
    public final int lastIndex;

    public NextGuideClickListener(GuideFragment guideFragment, int lastIndex) {
        this.fragment = guideFragment;
        this.lastIndex = lastIndex;
    }

    @Override
    public final void onClick(View view) {
        GuideFragment fragment = this.fragment;
        int lastIndex = this.lastIndex;
        FragmentManager fragmentManager = fragment.getParentFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragment);
        int index = fragment.guideIndex;
        // Removal and addition share one commit, so both apply together; on the last page (7 in
        // map mode, 5 in list mode) the click only removes the page, ending the guide.
        if (index < lastIndex) {
            int nextIndex = fragment.guideIndex = index + 1;
            Fragment nextFragment = new GuideFragment();
            Bundle args = new Bundle();
            args.putInt("index", nextIndex);
            nextFragment.setArguments(args);
            transaction.add(R.id.main_activity, nextFragment, "guide_fragment_tag");
        }
        transaction.commit();
    }
}
