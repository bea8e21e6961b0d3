// Plain stand-in for android.arch.lifecycle.ViewModelStore (lifecycle-viewmodel, not served here):
// keeps ViewModels by key; clear() calls onCleared on each and forgets them.
package android.arch.lifecycle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewModelStore {

    private final HashMap<String, ViewModel> map = new HashMap<>();

    final void put(String key, ViewModel viewModel) {
        // Unlike the library, putting the same instance again skips onCleared.
        ViewModel old = map.put(key, viewModel);
        if (old != null && old != viewModel) {
            old.onCleared();
        }
    }

    final ViewModel get(String key) {
        return map.get(key);
    }

    public final void clear() {
        List<ViewModel> models = new ArrayList<>(map.values());
        map.clear();
        for (ViewModel model : models) {
            model.onCleared();
        }
    }
}
