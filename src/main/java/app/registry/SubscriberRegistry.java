package app.registry;

import java.util.ArrayList;
import java.util.List;

import app.subscriber.Subscriber;

/**
 * Holds the subscribers that tasks hand their results to. Callers add to and remove from the list.
 */
public class SubscriberRegistry {
    private final List<Subscriber> subscribers = new ArrayList<>();

    public List<Subscriber> getSubscribers() {
        return subscribers;
    }
}
