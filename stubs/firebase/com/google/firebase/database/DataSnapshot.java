// Stand-in for Firebase's com.google.firebase.database.DataSnapshot: the value of one node.
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Iterator;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * The node as the class: a JSON object's fields are set on the class's fields of the same
     * name (fields it lacks are skipped). Null when the node does not exist.
     */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        if (!(value instanceof JSONObject)) {
            return valueType.cast(value);
        }
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            JSONObject json = (JSONObject) value;
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Field field = field(valueType, key);
                if (field != null) {
                    // The stub sets the matching declared field directly, private ones included,
                    // and never calls setters; Firebase's own mapper fills an object through its
                    // setters or public fields.
                    field.set(object, convert(json.get(key), field.getType()));
                }
            }
            return object;
        } catch (Exception e) {
            throw new RuntimeException("Could not map the node onto " + valueType.getName(), e);
        }
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Object convert(Object v, Class<?> type) {
        if (v == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            return String.valueOf(v);
        }
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
        }
        return v;
    }
}
