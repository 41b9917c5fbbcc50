/*
 * Drives TaskQueue with fetch and cache tasks, and records each cache load and each subscriber
 * callback in one shared list, so each test can compare the exact sequence. The in-memory cache
 * keeps only the last saved object. runUntil waits and pumps the main looper until the expected
 * number of events has arrived. The tests cover running tasks one after another in order, delivery
 * only to subscribers of the task's keys, and a cached fetch skipping a request equal to the saved
 * one until ClearCacheTask runs.
 */
package app.net.task;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.registry.SubscriberRegistry;
import app.subscriber.Subscriber;

/** Queues fetches as a caller does, with a JsonCache kept in memory, and records what arrives. */
@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {
    /**
     * Synchronized because runUntil reads the size while tasks may append from another thread.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final TaskQueue queue = new TaskQueue();
    private final SubscriberRegistry registry = new SubscriberRegistry();

    private final BaseTask.JsonCache cache = new BaseTask.JsonCache() {
        // Starts null, so the first cached fetch has nothing to compare its request against.
        private JSONObject saved;

        @Override
        public JSONObject loadJson() {
            // Each load is recorded, so the expected lists show one "load" per cached fetch,
            // including fetches that report nothing.
            events.add("load");
            return saved;
        }

        @Override
        public void saveJson(JSONObject object) {
            saved = object;
        }
    };

    private void subscribe(final String key) {
        registry.getSubscribers().add(new Subscriber() {
            @Override
            public String getKey() {
                return key;
            }

            @Override
            public void onResult(String result, double timeoutInSecond) {
                // Decoded so that the expected strings can be written as plain JSON. The timeout
                // is appended to check that the task passes it through.
                events.add(key + " result " + Uri.decode(result) + " " + timeoutInSecond);
            }

            @Override
            public void onUpdate(String response, double timeoutInSecond) {
                events.add(key + " update " + Uri.decode(response));
            }
        });
    }

    private static HashSet<String> keys(String... keys) {
        return new HashSet<>(Arrays.asList(keys));
    }

    private void runUntil(int eventCount) throws InterruptedException {
        // Waits at most 500 rounds of 10 ms, about 5 s. Each round idles the main looper so that
        // posted callbacks run.
        for (int i = 0; i < 500 && events.size() < eventCount; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // One more wait and idle after the count is reached, so any surplus event still lands and
        // fails the exact comparison.
        Thread.sleep(50);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void tasksRunOneAtATimeInOrder() throws Exception {
        subscribe("k");
        for (int n = 1; n <= 3; n++) {
            // The three requests differ in n, so none equals the saved one and each gives its own
            // load and update. The order of the pairs shows that they ran one after another.
            queue.enqueue(new CachedFetchTask(cache, registry, keys("k"), new JSONObject().put("n", n), 1));
        }
        runUntil(6);
        assertEquals(Arrays.asList(
                "load", "k update {\"n\":1,\"timeout\":1}",
                "load", "k update {\"n\":2,\"timeout\":1}",
                "load", "k update {\"n\":3,\"timeout\":1}"), events);
    }

    @Test
    public void fetchResultReachesOnlyTheSubscribersOfItsKeys() throws Exception {
        subscribe("a");
        subscribe("b");
        HashSet<String> asked = keys("a");
        FetchTask task = new FetchTask(cache, registry, asked, new JSONObject().put("q", "x y"), 2.5);
        // "b" is added after the task is built, and the expected list still names only "a".
        asked.add("b");
        queue.enqueue(task);
        runUntil(1);
        // FetchTask reports through onResult with the timeout, and no "load" appears for it here.
        assertEquals(Collections.singletonList("a result {\"q\":\"x y\",\"timeout\":2.5} 2.5"), events);
    }

    private static JSONObject request(int q, int a, int b) throws JSONException {
        return new JSONObject().put("q", q).put("f", new JSONObject().put("a", a).put("b", b));
    }

    @Test
    public void cachedFetchSkipsAnEqualRequestUntilTheCacheIsCleared() throws Exception {
        subscribe("k");
        queue.enqueue(new CachedFetchTask(cache, registry, keys("k"), request(1, 2, 3), 1));
        queue.enqueue(new CachedFetchTask(cache, registry, keys("k"),
                new JSONObject().put("f", new JSONObject().put("b", 3).put("a", 2)).put("q", 1), 1));
        queue.enqueue(new CachedFetchTask(cache, registry, keys("k"), request(1, 2, 4), 1));
        queue.enqueue(new ClearCacheTask(cache));
        queue.enqueue(new CachedFetchTask(cache, registry, keys("k"), request(1, 2, 4), 1));
        // There are seven events: the four cached fetches each load once, three of them update,
        // and the clear task adds none.
        runUntil(7);
        // The last fetch repeats the third request but updates again, because the cache was
        // cleared between them.
        assertEquals(Arrays.asList(
                "load", "k update {\"q\":1,\"f\":{\"a\":2,\"b\":3},\"timeout\":1}",
                "load",
                "load", "k update {\"q\":1,\"f\":{\"a\":2,\"b\":4},\"timeout\":1}",
                "load", "k update {\"q\":1,\"f\":{\"a\":2,\"b\":4},\"timeout\":1}"), events);
    }
}
