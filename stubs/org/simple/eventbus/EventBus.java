/*
 * Stand-in for AndroidEventBus (org.simple.eventbus), written for this project because no
 * registry serves that library. Only the members this project calls are here.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Delivers posted events to the {@link Subscriber} methods of registered objects. A method
 * receives an event when its single parameter type accepts the event object and its tag equals
 * the tag the event was posted with ({@link #DEFAULT_TAG} when none is given).
 */
public final class EventBus {

    /** Tag of events posted without one, and of subscribers that name none. */
    public static final String DEFAULT_TAG = "default_tag";

    private static final String LOG_TAG = "EventBus";

    private static volatile EventBus sDefault;

    /** Registered objects and their subscriber methods, in registration order. */
    private final Map<Object, List<SubscriberMethod>> mSubscribers = new IdentityHashMap<>();
    private final List<Object> mOrder = new ArrayList<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mAsync = Executors.newCachedThreadPool(new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "EventBus-async-" + (++count));
            t.setDaemon(true);
            return t;
        }
    });

    public static EventBus getDefault() {
        if (sDefault == null) {
            synchronized (EventBus.class) {
                if (sDefault == null) {
                    sDefault = new EventBus();
                }
            }
        }
        return sDefault;
    }

    /** Registers every @Subscriber method of the object and of its superclasses. */
    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        List<SubscriberMethod> methods = findMethods(subscriber.getClass());
        synchronized (this) {
            if (mSubscribers.containsKey(subscriber)) {
                return;
            }
            mSubscribers.put(subscriber, methods);
            mOrder.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (this) {
            if (mSubscribers.remove(subscriber) != null) {
                for (int i = 0; i < mOrder.size(); i++) {
                    if (mOrder.get(i) == subscriber) {
                        mOrder.remove(i);
                        break;
                    }
                }
            }
        }
    }

    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    public void post(Object event, String tag) {
        if (event == null) {
            return;
        }
        String eventTag = tag == null ? DEFAULT_TAG : tag;
        List<Object> targets = new ArrayList<>();
        List<SubscriberMethod> methods = new ArrayList<>();
        synchronized (this) {
            for (Object target : mOrder) {
                for (SubscriberMethod m : mSubscribers.get(target)) {
                    if (m.tag.equals(eventTag) && m.eventType.isInstance(event)) {
                        targets.add(target);
                        methods.add(m);
                    }
                }
            }
        }
        for (int i = 0; i < targets.size(); i++) {
            deliver(targets.get(i), methods.get(i), event);
        }
    }

    private void deliver(final Object target, final SubscriberMethod method, final Object event) {
        switch (method.mode) {
            case POST:
                invoke(target, method, event);
                break;
            case ASYNC:
                mAsync.execute(new Runnable() {
                    @Override
                    public void run() {
                        invokeIfRegistered(target, method, event);
                    }
                });
                break;
            case MAIN:
            default:
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    invoke(target, method, event);
                } else {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            invokeIfRegistered(target, method, event);
                        }
                    });
                }
                break;
        }
    }

    /** A delivery that waited for another thread is dropped if the object unregistered meanwhile. */
    private void invokeIfRegistered(Object target, SubscriberMethod method, Object event) {
        synchronized (this) {
            if (!mSubscribers.containsKey(target)) {
                return;
            }
        }
        invoke(target, method, event);
    }

    private static void invoke(Object target, SubscriberMethod method, Object event) {
        try {
            method.method.invoke(target, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // A RuntimeException or Error thrown by a subscriber is rethrown on the delivering
            // thread. AndroidEventBus only prints the stack trace of anything a subscriber throws.
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            Log.e(LOG_TAG, "subscriber " + method.method + " failed", cause);
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "cannot call " + method.method, e);
        }
    }

    private static List<SubscriberMethod> findMethods(Class<?> type) {
        List<SubscriberMethod> result = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")) {
                break;
            }
            for (Method m : c.getDeclaredMethods()) {
                Subscriber annotation = m.getAnnotation(Subscriber.class);
                if (annotation == null || Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                Class<?>[] params = m.getParameterTypes();
                if (params.length != 1) {
                    continue;
                }
                // An overriding method in a subclass hides the superclass one with the same tag.
                String key = m.getName() + "(" + params[0].getName() + ")" + annotation.tag();
                if (seen.contains(key)) {
                    continue;
                }
                seen.add(key);
                m.setAccessible(true);
                result.add(new SubscriberMethod(m, box(params[0]), annotation.tag(), annotation.mode()));
            }
        }
        return result;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return type;
    }

    private static final class SubscriberMethod {
        final Method method;
        final Class<?> eventType;
        final String tag;
        final ThreadMode mode;

        SubscriberMethod(Method method, Class<?> eventType, String tag, ThreadMode mode) {
            this.method = method;
            this.eventType = eventType;
            this.tag = tag == null ? DEFAULT_TAG : tag;
            this.mode = mode == null ? ThreadMode.MAIN : mode;
        }
    }
}
