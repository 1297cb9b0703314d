// Stand-in for the customised greenrobot EventBus (de.greenrobot.event) that the qkad module calls;
// stock EventBus 2.4.0 refuses its onEventRunThread methods. register() takes the public one-argument
// methods named onEventRunThread; postDirect(event) calls each whose parameter accepts the event,
// on the looper given to config(subscriber, looper), or on the posting thread when none was given.
package de.greenrobot.event;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class EventBus {
    private static final String METHOD_NAME = "onEventRunThread";

    private final Map<Object, List<Method>> subscribers = new IdentityHashMap<Object, List<Method>>();
    private final Map<Object, Handler> handlers = new IdentityHashMap<Object, Handler>();

    public EventBus() {
    }

    public synchronized void register(Object subscriber) {
        List<Method> methods = new ArrayList<Method>();
        for (Method m : subscriber.getClass().getMethods()) {
            if (m.getName().equals(METHOD_NAME) && m.getParameterTypes().length == 1) {
                m.setAccessible(true);
                methods.add(m);
            }
        }
        subscribers.put(subscriber, methods);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
        handlers.remove(subscriber);
    }

    public synchronized void config(Object subscriber, Looper looper) {
        handlers.put(subscriber, new Handler(looper));
    }

    public void postDirect(final Object event) {
        List<Object[]> calls = new ArrayList<Object[]>();
        synchronized (this) {
            for (Map.Entry<Object, List<Method>> e : subscribers.entrySet()) {
                for (Method m : e.getValue()) {
                    if (m.getParameterTypes()[0].isInstance(event)) {
                        calls.add(new Object[] {e.getKey(), m, handlers.get(e.getKey())});
                    }
                }
            }
        }
        for (Object[] call : calls) {
            final Object subscriber = call[0];
            final Method method = (Method) call[1];
            Handler handler = (Handler) call[2];
            if (handler == null || handler.getLooper() == Looper.myLooper()) {
                invoke(subscriber, method, event);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        invoke(subscriber, method, event);
                    }
                });
            }
        }
    }

    private static void invoke(Object subscriber, Method method, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
