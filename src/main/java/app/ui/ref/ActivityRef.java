/*
 * Holds an Activity weakly, so keeping this reference does not keep the Activity alive.
 */
package app.ui.ref;

import android.app.Activity;

public class ActivityRef extends WeakRef<Activity> {
    public ActivityRef(Activity c) {
        super(c);
    }
}
