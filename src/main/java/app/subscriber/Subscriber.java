package app.subscriber;

/**
 * Receives the results of the requests made for its key. The library's caller implements it.
 */
public interface Subscriber {
    String getKey();

    void onResult(String result, double timeoutInSecond);

    void onUpdate(String response, double timeoutInSecond);
}
