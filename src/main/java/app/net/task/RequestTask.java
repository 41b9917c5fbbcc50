/*
 * Holds the state shared by request tasks: the subscriber registry, the keys of subscribers to
 * notify, the JSON parameters and a timeout in seconds.
 */
package app.net.task;

import java.util.HashSet;

import org.json.JSONObject;

import app.registry.SubscriberRegistry;

abstract public class RequestTask extends BaseTask {
    final protected double timeout;
    final protected SubscriberRegistry registry;
    final protected HashSet<String> keys;
    final protected JSONObject params;

    public RequestTask(JsonCache cache, SubscriberRegistry registry, HashSet<String> keys, JSONObject json, double timeoutInSecond) {
        super(cache);
        this.registry = registry;
        // The keys are copied, so later changes to the caller's set do not alter who gets
        // notified.
        this.keys = new HashSet<>(keys);
        this.params = json;
        this.timeout = timeoutInSecond;
    }
}
