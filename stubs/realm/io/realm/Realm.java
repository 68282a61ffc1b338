/* Stand-in for Realm: an Android-only native database that cannot load on the JVM host. An in-memory
 * store of objects by class and primary-key value (the @PrimaryKey field, read by reflection), one
 * store per application context: a new Application (a new process) starts empty. */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes need no transaction here: beginTransaction, commitTransaction and close do nothing, and
 * insertOrUpdate or delete outside a transaction succeed where Realm throws. insertOrUpdate keeps
 * the caller's object itself, not a managed copy, so later changes to that object show up in the
 * store.
 */
public class Realm {
    private static Context app;
    private static Map<Class<?>, Map<Object, RealmObject>> store;

    private final Map<Class<?>, Map<Object, RealmObject>> data;

    private Realm(Map<Class<?>, Map<Object, RealmObject>> data) {
        this.data = data;
    }

    public static synchronized void init(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (appContext != app) {
            app = appContext;
            store = new HashMap<>();
        }
    }

    public static synchronized Realm getDefaultInstance() {
        return new Realm(store);
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public void close() {
    }

    public void insertOrUpdate(RealmObject object) {
        synchronized (data) {
            Map<Object, RealmObject> objects = data.get(object.getClass());
            if (objects == null) {
                objects = new LinkedHashMap<>();
                data.put(object.getClass(), objects);
            }
            objects.put(valueOf(object, primaryKey(object.getClass())), object);
        }
    }

    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (data) {
            data.remove(clazz);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        synchronized (data) {
            Map<Object, RealmObject> objects = data.get(clazz);
            return new RealmQuery<>(objects == null ? new ArrayList<RealmObject>() : new ArrayList<>(objects.values()));
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no @PrimaryKey field");
    }

    static Object valueOf(Object object, Field field) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
