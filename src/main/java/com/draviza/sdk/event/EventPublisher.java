package com.draviza.sdk.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands the SDK's events to their subscribers, on the publishing thread: 7 pay success
 * (ResultModel), 8 pay failure or cancel (ResultModel), 31 client config loaded (Activity,
 * SDKConfig), 82 purchase tracked (Context, orderNum, productId, productName, price, currency),
 * 83 analytics event (Context, name, value).
 */
public class EventPublisher {
    public interface Subscriber {
        void onEvent(int event, Object... args);
    }

    private static final EventPublisher INSTANCE = new EventPublisher();

    private final Map<Integer, List<Subscriber>> subscribers = new HashMap<>();

    public static EventPublisher instance() {
        return INSTANCE;
    }

    public synchronized void subscribe(int event, Subscriber subscriber) {
        List<Subscriber> list = subscribers.get(event);
        if (list == null) {
            list = new ArrayList<>();
            subscribers.put(event, list);
        }
        list.add(subscriber);
    }

    public synchronized void unsubscribe(int event, Subscriber subscriber) {
        List<Subscriber> list = subscribers.get(event);
        if (list != null) {
            list.remove(subscriber);
        }
    }

    public void publish(int event, Object... args) {
        List<Subscriber> list;
        synchronized (this) {
            List<Subscriber> current = subscribers.get(event);
            list = current == null ? new ArrayList<Subscriber>() : new ArrayList<>(current);
        }
        for (Subscriber subscriber : list) {
            subscriber.onEvent(event, args);
        }
    }
}
