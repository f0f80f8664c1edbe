/*
 * A process-wide message bus: listeners are stored under a message class and a string tag, and
 * notifyForAll passes a message to each listener stored under that message's exact runtime class.
 * Lookup uses getClass(), so a listener registered for a superclass or interface does not receive
 * subclass messages. Registering again with the same class and tag replaces the earlier listener,
 * and unRegisterListener removes it by that same pair.
 */
package com.dordedex.axiom.galaxy.pro.ui.MiddleWare;

import java.util.concurrent.ConcurrentHashMap;

public class MiddleWare {

    private static MiddleWare middleWare;

    private MiddleWare() {}

    /**
     * Outer key is the message class; the inner map keys tag to listener, so one class can have
     * many listeners with distinct tags.
     */
    private ConcurrentHashMap<Class, ConcurrentHashMap<String, MiddleWareListener>> onReciveMsgListeners = new ConcurrentHashMap<>();

    public static MiddleWare getInstance() {
        if (middleWare == null) {
            synchronized (MiddleWare.class) {
                if (middleWare == null) {
                    middleWare = new MiddleWare();
                }
            }
        }
        return middleWare;
    }

    public void notifyForAll(Object message) {
        // The message must be non-null, since getClass() is called on it; a class with no
        // registrations is silently ignored.
        ConcurrentHashMap<String, MiddleWareListener> listenerConcurrentHashMap = onReciveMsgListeners.get(message.getClass());
        if (listenerConcurrentHashMap != null) {
            for (MiddleWareListener md: listenerConcurrentHashMap.values()) {
                md.onCall(message);
            }
        }
    }

    public void registerListener(Class<?> messageType, String tag,MiddleWareListener listener) {
        if (onReciveMsgListeners.get(messageType) == null) {
            ConcurrentHashMap<String, MiddleWareListener> tempConcurrentHashMap
                    = new ConcurrentHashMap<>();
            onReciveMsgListeners.put(messageType, tempConcurrentHashMap);
        }
        // Read back from the outer map so an inner map that already exists is reused rather than
        // replaced.
        onReciveMsgListeners.get(messageType).put(tag, listener);
    }

    public void unRegisterListener(Class<?> messageType, String tag) {
        ConcurrentHashMap<String, MiddleWareListener> tempConcurrentHashMap = onReciveMsgListeners.get(messageType);
        if (tempConcurrentHashMap != null) {
            tempConcurrentHashMap.remove(tag);
        }
    }


    public interface MiddleWareListener<T> {
        void onCall(T message);
    }


}
