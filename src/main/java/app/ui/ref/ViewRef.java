/*
 * Holds a View of type T weakly, so the holder does not keep the view alive.
 */
package app.ui.ref;

import android.view.View;

public class ViewRef<T extends View> extends WeakRef<T> {
    public ViewRef(T v) {
        super(v);
    }
}
