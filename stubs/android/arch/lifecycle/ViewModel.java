// Plain stand-in for android.arch.lifecycle.ViewModel (lifecycle-viewmodel, not served here):
// a holder of screen data that outlives configuration changes; onCleared is called when its store is cleared.
package android.arch.lifecycle;

public abstract class ViewModel {

    protected void onCleared() {
    }
}
