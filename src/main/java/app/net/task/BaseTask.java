/*
 * Background tasks that share a JSON cache and tell a single listener when they finish, once the
 * result is back on the main thread. Subclasses supply doInBackground, and executeOn picks the
 * given executor or plain execute() depending on the platform level.
 */
package app.net.task;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

abstract public class BaseTask extends AsyncTask<Object, Void, String> {
    final protected JsonCache cache;
    private TaskListener listener;

    public interface JsonCache {
        JSONObject loadJson();
        void saveJson(JSONObject object);
    }

    public BaseTask(JsonCache cache) {
        this.cache = cache;
    }

    public void setListener(TaskListener l) {
        listener = l;
    }

    @Override
    protected void onPostExecute(String r) {
        // Without a listener the task ends silently; TaskQueue relies on this callback to start
        // its next task.
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }

    public void executeOn(ThreadPoolExecutor executor) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) { // executor only used above HONEYCOMB
            executeOnExecutor(executor);
        } else {
            execute();
        }
    }

    public interface TaskListener {
        void onTaskFinished(BaseTask task);
    }

}
