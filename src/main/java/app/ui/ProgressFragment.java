/*
 * Displays the progress bar layout as a fragment; its launcher removes the fragment again by
 * looking up its tag, doing nothing when none is attached.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import by.braverel.transport.R;

public final class ProgressFragment extends Fragment {

    /**
     * Shared helper with no state of its own.
     */
    public static final ProgressLauncher launcher = new ProgressLauncher();

    public static final class ProgressLauncher {
        public final void dismissProgress(FragmentManager fragmentManager) {
            // Lookup is by tag, so code adding this fragment must use the same tag string for
            // dismissal to find it.
            Fragment fragment = fragmentManager.findFragmentByTag("progress_bar_fragment_tag");
            if (fragment != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.progress_bar, container, false);
    }
}
