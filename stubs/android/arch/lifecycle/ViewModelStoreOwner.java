// Plain stand-in for android.arch.lifecycle.ViewModelStoreOwner (lifecycle-viewmodel, not served here).
package android.arch.lifecycle;

public interface ViewModelStoreOwner {

    ViewModelStore getViewModelStore();
}
