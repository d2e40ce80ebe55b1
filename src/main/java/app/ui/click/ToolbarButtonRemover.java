/*
 * Runnable that removes the toolbar button fragment from the held MainActivity's support fragment
 * manager when run; if no fragment is found under toolbar_button_fragment_tag, nothing happens.
 */
package app.ui.click;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import by.braverel.transport.view.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import app.nearest.ToolbarButtonFragment;

public final class ToolbarButtonRemover implements Runnable {

    public final MainActivity activity;

    public ToolbarButtonRemover(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        FragmentActivity activity = this.activity;
        int i = MainActivity.DEFAULT_INT;

        Intrinsics.checkNotNullParameter(activity, "this$0");

        ToolbarButtonFragment.Companion companion = ToolbarButtonFragment.Companion;
        FragmentManager fm = activity.getSupportFragmentManager();

        Intrinsics.checkNotNullExpressionValue(fm, "supportFragmentManager");
        Fragment fragment = fm.findFragmentByTag("toolbar_button_fragment_tag");
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            // commit schedules the removal, so the fragment can still be attached right after run
            // returns.
            ft.remove(fragment);
            ft.commit();
        }
    }
}
