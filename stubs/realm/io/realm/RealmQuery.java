// Stand-in for Realm Java's io.realm.RealmQuery: filters the stored objects of one class by field.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        fields.add(Realm.field(clazz, fieldName));
        values.add(value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> matches = new ArrayList<>();
        for (RealmObject o : realm.table(clazz)) {
            if (matches(o)) {
                matches.add((E) o);
            }
        }
        return new RealmResults<>(realm, clazz, matches);
    }

    /** The first match, or null when there is none. */
    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    /** The largest value of a numeric field among the matches, or null when there are none. */
    public Number max(String fieldName) {
        Field field = Realm.field(clazz, fieldName);
        Number max = null;
        for (E o : findAll()) {
            Number n = (Number) Realm.get(field, o);
            if (n != null && (max == null || n.doubleValue() > max.doubleValue())) {
                max = n;
            }
        }
        return max;
    }

    private boolean matches(RealmObject o) {
        for (int i = 0; i < fields.size(); i++) {
            Object v = Realm.get(fields.get(i), o);
            Object wanted = values.get(i);
            if (v == null ? wanted != null : !v.equals(wanted)) {
                return false;
            }
        }
        return true;
    }
}
