/*
 * Runs a fetch only when the request parameters differ from the ones last cached. It saves the new
 * parameters before building the request string, and sends the result to matching subscribers
 * through onUpdate. An unchanged request yields null, so no subscriber is notified.
 */
package app.net.task;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

import app.registry.SubscriberRegistry;
import app.subscriber.Subscriber;
import app.util.JsonUtil;
import app.util.TextUtil;

public class CachedFetchTask extends RequestTask {
    public CachedFetchTask(JsonCache cache, SubscriberRegistry registry, HashSet<String> keys, JSONObject json, double timeoutInSecond) {
        super(cache, registry, keys, json, timeoutInSecond);
    }

    private void dispatchResult(String response) {
        for(Subscriber m: registry.getSubscribers()) {
            if (keys.contains(m.getKey())) {
                m.onUpdate(response, timeout);
            }
        }
    }

    @Override
    protected void onPostExecute(String response) {
        // A null result from an unchanged request skips the dispatch, but the listener is still
        // notified below so a queue can move on.
        if (!TextUtils.isEmpty(response)) {
            dispatchResult(response);
        }
        super.onPostExecute(response);
    }

    @Override
    protected String doInBackground(Object... args) {
        JSONObject cachedParams = cache.loadJson();
        if (!JsonUtil.isEqual(this.params, cachedParams)) {
            cache.saveJson(params);
            return TextUtil.convert(JsonUtil.create(this.params, timeout).toString());
        } else {
            return null;
        }
    }
}
