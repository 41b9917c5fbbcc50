/*
 * Wraps a replaceable WeakReference. Callers must expect getRef to return null once the target has
 * been collected.
 */
package app.ui.ref;

import java.lang.ref.WeakReference;

public class WeakRef<T> {
    private WeakReference<T> ref;

    public WeakRef(T o) {
        ref = new WeakReference<T>(o);
    }

    public T getRef() { return ref.get(); }

    public boolean refersTo(Object o) {
        T inst = getRef();
        // A collected target or a null argument gives false instead of a comparison.
        return !(inst == null || o == null) && inst.equals(o);
    }

    public void setRef(T t) {
        ref = new WeakReference<>(t);
    }

    public boolean isCleared() {
        return getRef() == null;
    }
}
