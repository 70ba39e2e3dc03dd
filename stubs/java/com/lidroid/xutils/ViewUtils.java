// Stand-in for xUtils (com.lidroid.xutils): sets @ContentView layouts, fills @ViewInject fields and wires @OnClick methods.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    private ViewUtils() {
    }

    /** Sets the activity's @ContentView layout (if any), then injects from its window. */
    public static void inject(Activity activity) {
        for (Class<?> c = activity.getClass(); isOwnClass(c); c = c.getSuperclass()) {
            ContentView contentView = c.getAnnotation(ContentView.class);
            if (contentView != null) {
                activity.setContentView(contentView.value());
                break;
            }
        }
        inject(activity, activity, null);
    }

    /** Injects the handler's fields and click methods from the views under root (fragments, view holders). */
    public static void inject(Object handler, View root) {
        inject(handler, null, root);
    }

    private static void inject(final Object handler, Activity activity, View root) {
        for (Class<?> c = handler.getClass(); isOwnClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                View view = find(activity, root, viewInject.value());
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (Exception e) {
                    // This stub throws when a view does not fit the field, whereas xUtils catches
                    // the failure and only logs it.
                    throw new RuntimeException("ViewInject " + c.getName() + "." + field.getName()
                            + " cannot take " + view.getClass().getName(), e);
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : onClick.value()) {
                    View view = find(activity, root, id);
                    if (view == null) {
                        continue;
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
                                throw new RuntimeException(cause);
                            } catch (IllegalAccessException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                }
            }
        }
    }

    private static View find(Activity activity, View root, int id) {
        return root != null ? root.findViewById(id) : activity.findViewById(id);
    }

    /** The app's own classes; the walk up the hierarchy stops at framework and JDK classes. */
    private static boolean isOwnClass(Class<?> c) {
        if (c == null) {
            return false;
        }
        String name = c.getName();
        return !name.startsWith("android.") && !name.startsWith("java.") && !name.startsWith("javax.");
    }
}
