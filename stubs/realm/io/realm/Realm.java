// Stand-in for Realm Java's io.realm.Realm (its native core does not load on the JVM). An object
// store kept in memory for one app instance, with only the members the app calls.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

public class Realm {

    private static Context sApplication;
    private static Realm sRealm;

    /** Stored objects per model class, in insertion order. */
    final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private boolean inTransaction;

    private Realm() {
    }

    /**
     * Opens the store of this app instance. A new application object (a new process, or a new
     * Robolectric test) starts with an empty store.
     */
    public static synchronized void init(Context context) {
        Context application = context.getApplicationContext();
        if (application != sApplication) {
            sApplication = application;
            sRealm = new Realm();
        }
    }

    /** Like the real one, every call on a thread gives the same instance for the configuration. */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        if (sRealm == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return sRealm;
    }

    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Stores a copy of the object and returns it; a row with the same primary key is an error. */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        Field key = primaryKey(object.getClass());
        if (key != null && find(object.getClass(), key, get(key, object)) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + get(key, object));
        }
        E copy = newInstance(object);
        copyFields(object, copy);
        table(object.getClass()).add(copy);
        return copy;
    }

    /** Stores the object, overwriting the stored row that has the same primary key. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        Field key = primaryKey(object.getClass());
        if (key == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        @SuppressWarnings("unchecked")
        E stored = (E) find(object.getClass(), key, get(key, object));
        if (stored == null) {
            return copyToRealm(object);
        }
        copyFields(object, stored);
        return stored;
    }

    void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    private RealmObject find(Class<?> clazz, Field field, Object value) {
        for (RealmObject o : table(clazz)) {
            Object v = get(field, o);
            if (v == null ? value == null : v.equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    /** The instance fields of a model class and its superclasses below RealmObject. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copyFields(Object from, Object to) {
        try {
            for (Field f : fields(from.getClass())) {
                f.set(to, f.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E newInstance(E object) {
        try {
            java.lang.reflect.Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            return (E) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("A RealmObject needs a no-argument constructor: " + object.getClass(), e);
        }
    }
}
