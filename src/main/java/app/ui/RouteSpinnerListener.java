/*
 * Saves the route spinner's selected position as a setting and rebuilds the FavoriteFragment so
 * that it redraws with the new value. The shared IntRef keeps the last applied position, so a
 * selection callback that repeats the current position does nothing. This includes the callback a
 * spinner typically fires when its adapter is first set.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import kotlin.jvm.internal.Ref;
import transit.model.Setting;
import app.repository.SettingRepository;

public final class RouteSpinnerListener implements AdapterView.OnItemSelectedListener {

    /**
     * Shared mutable holder; the caller must seed it with the spinner's initial position, or the
     * first callback triggers a needless rebuild.
     */
    public final Ref.IntRef routeSelection;
    public final Setting routeData;
    public final FavoriteFragment fragment;

    public RouteSpinnerListener(Ref.IntRef routeSelection, Setting routeData, FavoriteFragment fragment) {
        this.routeSelection = routeSelection;
        this.routeData = routeData;
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parentView, final View selectedItemView, int position, long id) {
        // Selecting the position already applied is ignored.
        if (routeSelection.element != position) {
            SettingRepository.updateSettingValue(routeData, position);
            // refresh the fragment by hiding and showing it again
            FragmentManager resultsFragmentManager = fragment.getParentFragmentManager();
            FragmentTransaction fragmentTransaction = resultsFragmentManager.beginTransaction();
            // Detach destroys the fragment's view and attach recreates it, so onCreateView runs
            // again and reads the updated setting. The two commits are queued and run in this
            // order.
            fragmentTransaction.detach(fragment);
            fragmentTransaction.commit();
            resultsFragmentManager = fragment.getParentFragmentManager();
            fragmentTransaction = resultsFragmentManager.beginTransaction();
            fragmentTransaction.attach(fragment);
            fragmentTransaction.commit();
            // Stored only after the rebuild is queued, so the next repeated callback with this
            // position is skipped.
            routeSelection.element = position;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parentView) {
    }

}
