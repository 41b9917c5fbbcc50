package app.util;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * True when both are null, or both hold the same names mapped to equal values, in any order.
     * Nested objects are compared the same way.
     */
    public static boolean isEqual(JSONObject a, JSONObject b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.length() != b.length()) {
            return false;
        }
        Iterator<String> names = a.keys();
        while (names.hasNext()) {
            String name = names.next();
            Object va = a.opt(name);
            Object vb = b.opt(name);
            if (va instanceof JSONObject && vb instanceof JSONObject) {
                if (!isEqual((JSONObject) va, (JSONObject) vb)) {
                    return false;
                }
            } else if (!va.equals(vb)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The request that a fetch sends: every entry of params, and "timeout".
     */
    public static JSONObject create(JSONObject params, double timeoutInSecond) {
        JSONObject request = new JSONObject();
        try {
            Iterator<String> names = params.keys();
            while (names.hasNext()) {
                String name = names.next();
                request.put(name, params.opt(name));
            }
            request.put("timeout", timeoutInSecond);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return request;
    }
}
