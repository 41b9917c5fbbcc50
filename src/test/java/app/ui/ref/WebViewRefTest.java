/*
 * Checks ActivityRef and WebViewRef under Robolectric. It checks what refersTo and isCleared
 * report as the referent is replaced and then cleared. It also checks that loadHtml loads the HTML
 * as a percent-encoded data URL, and that a cleared WebViewRef loads nothing.
 */
package app.ui.ref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewRefTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void referencesTellWhatTheyReferToAndWhenCleared() {
        ActivityRef ref = new ActivityRef(activity);
        Activity other = Robolectric.buildActivity(Activity.class).get();
        assertTrue(ref.refersTo(activity));
        assertFalse(ref.refersTo(null));
        assertFalse(ref.isCleared());

        ref.setRef(other);
        assertTrue(ref.refersTo(other));
        assertFalse(ref.refersTo(activity));

        ref.setRef(null);
        assertTrue(ref.isCleared());
        // refersTo(null) stays false even after clearing, so only isCleared tells that the
        // reference is empty.
        assertFalse(ref.refersTo(null));
    }

    @Test
    public void loadsHtmlAsADataUrlAndNothingOnceCleared() {
        WebView view = new WebView(activity);
        WebViewRef ref = new WebViewRef(view);
        ref.loadHtml("<p>a b</p>");
        // "<p>a b</p>" is Uri-encoded after the data URL prefix: "<" becomes %3C, the space %20
        // and "/" %2F.
        assertEquals("data:text/html;charset=utf-8,%3Cp%3Ea%20b%3C%2Fp%3E", shadowOf(view).getLastLoadedUrl());

        WebView cleared = new WebView(activity);
        ref.setRef(cleared);
        // The view is set and then cleared, so the following loadUrl must not reach the view that
        // was last referenced.
        ref.setRef(null);
        ref.loadUrl("http://localhost/");
        assertNull(shadowOf(cleared).getLastLoadedUrl());
    }
}
