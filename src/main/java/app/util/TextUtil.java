package app.util;

import android.net.Uri;

public class TextUtil {
    /**
     * Percent-encodes text for a URL. null stays null.
     */
    public static String convert(String text) {
        return Uri.encode(text);
    }

    /**
     * The data URL that shows this HTML.
     */
    public static String toUrl(String html) {
        return "data:text/html;charset=utf-8," + convert(html);
    }
}
