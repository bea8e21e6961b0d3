// Plain stand-in for android.arch.lifecycle.Observer (lifecycle-livedata-core, not served here).
package android.arch.lifecycle;

public interface Observer<T> {

    void onChanged(T t);
}
