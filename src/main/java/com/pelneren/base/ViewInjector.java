package com.pelneren.base;

import android.view.View;
import android.widget.AdapterView;

import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.base.ViewException;
import com.pelneren.qkmedia.base.ViewInjectException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills the {@link ViewInject} fields of an object from a view tree, and binds their clicks.
 */
public class ViewInjector {
	private static final String TAG = "ViewInjector";

	/**
	 * Walks the handler's class and its superclasses (private fields too), sets each annotated
	 * field to the view with its id under root, and binds a named click method. A view that the
	 * layout lacks leaves the field as it is.
	 */
	public static void inject(Object handler, View root) {
		for (Class<?> cls = handler.getClass(); isOwnClass(cls); cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null) {
					continue;
				}
				View view = root.findViewById(viewInject.id());
				if (view == null) {
					Logger.w(TAG, "inject", "no view for field {} in {}", field.getName(), cls.getName());
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(handler, view);
				} catch (Exception e) {
					throw new ViewInjectException("cannot set field " + field.getName(), e);
				}
				if (viewInject.click().length() > 0) {
					bindClick(handler, view, viewInject.click());
				}
			}
		}
	}

	private static boolean isOwnClass(Class<?> cls) {
		if (cls == null) {
			return false;
		}
		String name = cls.getName();
		return !name.startsWith("android.") && !name.startsWith("java.");
	}

	private static void bindClick(final Object handler, View view, String methodName) {
		final Method method = findClickMethod(handler.getClass(), methodName);
		if (method == null) {
			throw new ViewException("no method " + methodName + "(View) in " + handler.getClass().getName());
		}
		method.setAccessible(true);
		if (view instanceof AdapterView) {
			// an AdapterView refuses a click listener; its rows take their own clicks
			return;
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					method.invoke(handler, v);
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					if (cause instanceof RuntimeException) {
						throw (RuntimeException) cause;
					}
					if (cause instanceof Error) {
						throw (Error) cause;
					}
					throw new ViewInjectException(cause);
				} catch (IllegalAccessException e) {
					throw new ViewInjectException(e);
				}
			}
		});
	}

	private static Method findClickMethod(Class<?> cls, String methodName) {
		for (; cls != null; cls = cls.getSuperclass()) {
			try {
				return cls.getDeclaredMethod(methodName, View.class);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		return null;
	}
}
