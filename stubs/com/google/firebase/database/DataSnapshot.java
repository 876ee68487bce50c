// Stand-in for Firebase Realtime Database (com.google.firebase.database), which no registry here
// serves: the value of one node of the in-memory tree at one moment.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.Map;

public final class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /**
     * A stored node as the given type: a map as it is, or a new object built with its no-argument
     * constructor whose fields take the stored children of their names (defaults where one is
     * absent, extra children ignored). Null when nothing is stored here.
     */
    public <T> T getValue(Class<T> type) {
        if (value == null) return null;
        if (type.isInstance(value)) return type.cast(value);
        if (!(value instanceof Map)) throw new IllegalArgumentException("Can't read " + value + " as " + type);
        try {
            T object = type.getDeclaredConstructor().newInstance();
            Map<?, ?> children = (Map<?, ?>) value;
            for (Field field : DatabaseReference.fieldsOf(type)) {
                Object child = children.get(field.getName());
                if (child != null) field.set(object, convert(child, field.getType()));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't build " + type + " from " + value, e);
        }
    }

    private static Object convert(Object stored, Class<?> type) {
        if (!(stored instanceof Number)) return stored;
        Number number = (Number) stored;
        if (type == int.class || type == Integer.class) return number.intValue();
        if (type == long.class || type == Long.class) return number.longValue();
        if (type == double.class || type == Double.class) return number.doubleValue();
        if (type == float.class || type == Float.class) return number.floatValue();
        return stored;
    }
}
