/* Stand-in for Realm's RealmQuery: Realm is an Android-only native database that cannot load on the
 * JVM host. Filters the stored objects of one class by a field's value, read by reflection. */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final List<RealmObject> objects;

    RealmQuery(List<RealmObject> objects) {
        this.objects = objects;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, value);
    }

    @SuppressWarnings("unchecked")
    public E findFirst() {
        return objects.isEmpty() ? null : (E) objects.get(0);
    }

    private RealmQuery<E> filter(String fieldName, Object value) {
        List<RealmObject> kept = new ArrayList<>();
        for (RealmObject object : objects) {
            try {
                if (Objects.equals(Realm.valueOf(object, object.getClass().getDeclaredField(fieldName)), value)) {
                    kept.add(object);
                }
            } catch (NoSuchFieldException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return new RealmQuery<>(kept);
    }
}
