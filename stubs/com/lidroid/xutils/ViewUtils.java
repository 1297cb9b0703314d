// Stand-in for xUtils 2's ViewUtils (com.lidroid.xutils), written from this project's call sites.
// inject(Activity) sets the @ContentView layout, then, like inject(handler, root), fills the
// @ViewInject and @ResInject fields and binds the @OnClick methods of the handler's class and its
// superclasses (private members too).
package com.lidroid.xutils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    private ViewUtils() {
    }

    public static void inject(Activity activity) {
        for (Class<?> c = activity.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            ContentView contentView = c.getAnnotation(ContentView.class);
            if (contentView != null) {
                activity.setContentView(contentView.value());
                break;
            }
        }
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(Object handler, View root) {
        Resources res = root.getResources();
        for (Class<?> c = handler.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewInject vi = f.getAnnotation(ViewInject.class);
                ResInject ri = f.getAnnotation(ResInject.class);
                if (vi != null) {
                    set(f, handler, root.findViewById(vi.value()));
                } else if (ri != null) {
                    setResource(f, handler, res, ri);
                }
            }
            for (Method m : c.getDeclaredMethods()) {
                OnClick oc = m.getAnnotation(OnClick.class);
                if (oc == null) {
                    continue;
                }
                m.setAccessible(true);
                View.OnClickListener listener = new ClickListener(handler, m);
                for (int id : oc.value()) {
                    View v = root.findViewById(id);
                    if (v != null) {
                        v.setOnClickListener(listener);
                    }
                }
            }
        }
    }

    private static void setResource(Field f, Object handler, Resources res, ResInject ri) {
        switch (ri.type()) {
        case String:
            set(f, handler, res.getString(ri.id()));
            break;
        case Color:
            setNumber(f, handler, res.getColor(ri.id()));
            break;
        case Dimension:
            setNumber(f, handler, res.getDimension(ri.id()));
            break;
        case DimensionPixelSize:
            setNumber(f, handler, res.getDimensionPixelSize(ri.id()));
            break;
        default:
            break;
        }
    }

    private static void setNumber(Field f, Object handler, Number value) {
        Class<?> t = f.getType();
        if (t == int.class || t == Integer.class) {
            set(f, handler, value.intValue());
        } else if (t == float.class || t == Float.class) {
            set(f, handler, value.floatValue());
        } else if (t == long.class || t == Long.class) {
            set(f, handler, value.longValue());
        } else {
            set(f, handler, value.doubleValue());
        }
    }

    private static void set(Field f, Object handler, Object value) {
        try {
            f.setAccessible(true);
            f.set(handler, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String n = c.getName();
        return n.startsWith("java.") || n.startsWith("android.");
    }

    private static final class ClickListener implements View.OnClickListener {
        private final Object handler;
        private final Method method;

        ClickListener(Object handler, Method method) {
            this.handler = handler;
            this.method = method;
        }

        @Override
        public void onClick(View v) {
            try {
                if (method.getParameterTypes().length == 0) {
                    method.invoke(handler);
                } else {
                    method.invoke(handler, v);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
            }
        }
    }
}
