package com.sollevel.eventcenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sollevel.events.OMEvent;
import com.sollevel.receiver.OMEventReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's event bus. A broadcast OMEvent reaches every receiver subscribed for its class, on the
 * broadcasting thread (or on the main thread through broadcastOnMainThread).
 */
public class EventCenter {

    private static EventCenter sInstance;

    private final Map<Class<?>, List<OMEventReceiver<?>>> mReceivers = new HashMap<>();
    private Context mContext;

    public static synchronized EventCenter getInstance() {
        if (sInstance == null)
            sInstance = new EventCenter();
        return sInstance;
    }

    public void initialize(Context context) {
        mContext = context;
    }

    public synchronized void subscribe(Class<? extends OMEvent> eventClass, OMEventReceiver<?> receiver) {
        List<OMEventReceiver<?>> list = mReceivers.get(eventClass);
        if (list == null) {
            list = new ArrayList<>();
            mReceivers.put(eventClass, list);
        }
        if (!list.contains(receiver))
            list.add(receiver);
    }

    /** Removes the receiver from every event class it was subscribed for. */
    public synchronized void unsubscribe(OMEventReceiver<?> receiver) {
        for (List<OMEventReceiver<?>> list : mReceivers.values())
            list.remove(receiver);
    }

    @SuppressWarnings("unchecked")
    public void broadcast(OMEvent event) {
        List<OMEventReceiver<?>> receivers = new ArrayList<>();
        synchronized (this) {
            // Subscribers of a superclass receive its subclasses too (OMConnectionEvent reaches
            // the OMConnectionProgressEvent subscribers).
            for (Class<?> c = event.getClass(); c != null; c = c.getSuperclass()) {
                List<OMEventReceiver<?>> list = mReceivers.get(c);
                if (list != null)
                    receivers.addAll(list);
            }
        }
        for (OMEventReceiver<?> receiver : receivers)
            ((OMEventReceiver<OMEvent>) receiver).onEvent(event);
    }

    public void broadcastOnMainThread(final OMEvent event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            broadcast(event);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    broadcast(event);
                }
            });
        }
    }
}
