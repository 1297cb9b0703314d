// Stand-in for AndroidEventBus (org.simple.eventbus), written from this project's call sites.
// register() finds the @Subscriber methods of the object's class and its superclasses (private
// ones too); post(event, tag) calls every registered method with that tag whose parameter accepts
// the event (a method without parameters is called without it; a null event goes to every method
// of the tag). MAIN subscribers run on the main looper (at once when posted there), ASYNC ones on
// a background thread.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class EventBus {
    public static final String DEFAULT_TAG = "default_tag";

    private static final EventBus DEFAULT = new EventBus();

    private final List<Subscription> subscriptions = new ArrayList<Subscription>();
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "EventBus async");
            t.setDaemon(true);
            return t;
        }
    });

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (subscriptions) {
            for (Subscription s : subscriptions) {
                if (s.subscriber == subscriber) {
                    return;
                }
            }
            Set<String> seen = new HashSet<String>();
            for (Class<?> c = subscriber.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    Subscriber a = m.getAnnotation(Subscriber.class);
                    if (a == null || m.getParameterTypes().length > 1) {
                        continue;
                    }
                    // An overridden method is called once, through the subclass's version.
                    String key = m.getName() + Arrays.toString(m.getParameterTypes());
                    if (!Modifier.isPrivate(m.getModifiers()) && !seen.add(key)) {
                        continue;
                    }
                    m.setAccessible(true);
                    subscriptions.add(new Subscription(subscriber, m, a.tag(), a.mode()));
                }
            }
        }
    }

    public void unregister(Object subscriber) {
        synchronized (subscriptions) {
            for (int i = subscriptions.size() - 1; i >= 0; i--) {
                if (subscriptions.get(i).subscriber == subscriber) {
                    subscriptions.remove(i).active = false;
                }
            }
        }
    }

    public void post(Object event, String tag) {
        List<Subscription> matches = new ArrayList<Subscription>();
        synchronized (subscriptions) {
            for (Subscription s : subscriptions) {
                if (s.tag.equals(tag) && s.accepts(event)) {
                    matches.add(s);
                }
            }
        }
        for (final Subscription s : matches) {
            final Object e = event;
            if (s.mode == ThreadMode.ASYNC) {
                asyncExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        s.invoke(e);
                    }
                });
            } else if (Looper.myLooper() == Looper.getMainLooper()) {
                s.invoke(e);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        s.invoke(e);
                    }
                });
            }
        }
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String n = c.getName();
        return n.startsWith("java.") || n.startsWith("javax.") || n.startsWith("android.");
    }

    private static final class Subscription {
        final Object subscriber;
        final Method method;
        final String tag;
        final ThreadMode mode;
        volatile boolean active = true;

        Subscription(Object subscriber, Method method, String tag, ThreadMode mode) {
            this.subscriber = subscriber;
            this.method = method;
            this.tag = tag;
            this.mode = mode;
        }

        boolean accepts(Object event) {
            Class<?>[] types = method.getParameterTypes();
            return types.length == 0 || event == null ? !(types.length == 1 && types[0].isPrimitive())
                    : types[0].isInstance(event);
        }

        void invoke(Object event) {
            // A subscriber unregistered after the post no longer hears it.
            if (!active) {
                return;
            }
            try {
                if (method.getParameterTypes().length == 0) {
                    method.invoke(subscriber);
                } else {
                    method.invoke(subscriber, event);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            }
        }
    }
}
