package app.ui;

import android.view.View;

import viewmodel.SearchViewModel;

/**
 * Keeps the fragment, view model and view together. It declares no methods of its own.
 */
public final class BindingHolder implements androidx.lifecycle.q_2 {
    public final TripFragment fragment;
    public final SearchViewModel viewModel;
    public final View view;

    public BindingHolder(TripFragment tripFragment, SearchViewModel searchViewModel, View view) {
        this.fragment = tripFragment;
        this.viewModel = searchViewModel;
        this.view = view;
    }
}
