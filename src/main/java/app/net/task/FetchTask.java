/*
 * Always runs the fetch: it builds the request string from the parameters and timeout on the
 * worker thread. It then passes the string, even if null or empty, to every registered subscriber
 * whose key is in this task's key set through onResult.
 */
package app.net.task;

import java.util.HashSet;

import org.json.JSONObject;

import app.registry.SubscriberRegistry;
import app.subscriber.Subscriber;
import app.util.JsonUtil;
import app.util.TextUtil;

public class FetchTask extends RequestTask {
    public FetchTask(JsonCache cache, SubscriberRegistry registry, HashSet<String> keys, JSONObject json, double timeoutInSecond) {
        super(cache, registry, keys, json, timeoutInSecond);
    }

    @Override
    protected void onPostExecute(String s) {
        for(Subscriber m: registry.getSubscribers()) {
            if (keys.contains(m.getKey())) {
                m.onResult(s, timeout);
            }
        }
        super.onPostExecute(s);
    }

    @Override
    protected String doInBackground(Object... params) {
        return TextUtil.convert(JsonUtil.create(this.params, timeout).toString());
    }
}
