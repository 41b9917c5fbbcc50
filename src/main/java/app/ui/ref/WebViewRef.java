/*
 * Holds a WebView weakly; its load calls do nothing once the view is gone. HTML is turned into a
 * URL by TextUtil before loading.
 */
package app.ui.ref;

import android.webkit.WebView;

import app.util.TextUtil;

public class WebViewRef extends ViewRef<WebView> {
    public WebViewRef(WebView w) {
        super(w);
    }

    public void loadUrl(String url) {
        WebView wv = getRef();
        if (wv != null) {
            wv.loadUrl(url);
        }
    }

    public void loadHtml(String html) {
        loadUrl(TextUtil.toUrl(html));
    }
}
