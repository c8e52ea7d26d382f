// Stand-in for the AGC core instance: keeps the application context and one service object per class.
package com.huawei.agconnect;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Started by {@link com.huawei.agconnect.core.provider.AGConnectInitializeProvider}.
 */
public class AGConnectInstance {
    private static volatile AGConnectInstance instance = new AGConnectInstance(null);

    private final Context context;
    private final Map<Class<?>, Object> services = new HashMap<>();

    private AGConnectInstance(Context context) {
        this.context = context;
    }

    /** A new application context starts a fresh instance (with no services yet). */
    public static void initialize(Context context) {
        instance = new AGConnectInstance(context.getApplicationContext());
    }

    public static AGConnectInstance getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /** One instance per class (a {@code @Singleton} class), made with its no-arg constructor. */
    public synchronized <T> T getService(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            try {
                Constructor<T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                service = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create service " + type.getName(), e);
            }
            services.put(type, service);
        }
        return type.cast(service);
    }
}
