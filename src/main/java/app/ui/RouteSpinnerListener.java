package app.ui;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;

import model.Setting;
import app.repository.SettingRepository;

public final class RouteSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final r5.l_2 routeSelection;
    public final Setting routeData;
    public final FavoriteFragment fragment;

    public RouteSpinnerListener(r5.l_2 routeSelection, Setting routeData, FavoriteFragment fragment) {
        this.routeSelection = routeSelection;
        this.routeData = routeData;
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parentView, final View selectedItemView, int position, long id) {
        // When the position matches routeSelection.d, nothing is saved or refreshed, so
        // re-reporting a selection that was already applied costs nothing.
        if (routeSelection.d != position) {
            // The setting is written before either transaction is created.
            SettingRepository.updateSettingValue(routeData, position);
            // refresh the fragment by hiding and showing it again
            FragmentManager resultsFragmentManager = fragment.O();
            BackStackRecord fragmentTransaction = new BackStackRecord(resultsFragmentManager);
            fragmentTransaction.m(fragment);
            fragmentTransaction.e();
            resultsFragmentManager = fragment.O();
            fragmentTransaction = new BackStackRecord(resultsFragmentManager);
            fragmentTransaction.c(fragment);
            fragmentTransaction.e();
            // The position is recorded only after both transactions, so a later callback with the
            // same position is ignored.
            routeSelection.d = position;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parentView) {
    }

}
