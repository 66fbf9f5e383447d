/*
 * Supplies TranslateViewModel instances to ViewModelProvider, with the model created once per
 * factory instance.
 */
package app.factory;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.viewmodel.TranslateViewModel;

/**
 * Hands every screen the same TranslateViewModel, so the user, languages and pages cross
 * activities.
 */
public class ViewModelFactory implements ViewModelProvider.Factory {
    private final TranslateViewModel viewModel = new TranslateViewModel();

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Every create call on this factory returns the same instance; asking for a class that
        // TranslateViewModel cannot be cast to throws ClassCastException.
        return modelClass.cast(viewModel);
    }
}
