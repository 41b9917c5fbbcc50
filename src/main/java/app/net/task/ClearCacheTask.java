/*
 * Stores null into the cache on a background thread, discarding any saved parameters.
 */
package app.net.task;

public class ClearCacheTask extends BaseTask {

    public ClearCacheTask(JsonCache cache) {
        super(cache);
    }

    @Override
    protected String doInBackground(Object... args) {
        cache.saveJson(null);
        return null;
    }
}
