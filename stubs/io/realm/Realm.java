// Stand-in for Realm's Realm: every handle shares one synchronised in-memory store that keeps the objects themselves.
package io.realm;

import io.realm.annotations.PrimaryKey;
import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps all models in static tables shared by every handle and guarded by one lock. where() builds
 * a RealmQuery that scans these tables, and copyToRealm stores the caller's own instance. An
 * outermost transaction that ends, or any write outside a transaction, notifies the watched
 * RealmResults. Realm instead returns a managed copy and throws on writes outside a transaction
 * and on nested transactions; this stub accepts both and restores a snapshot on rollback.
 * executeTransactionAsync runs on the calling thread rather than a background one, and close()
 * releases nothing.
 */
public class Realm implements Closeable {
    static final ReentrantLock LOCK = new ReentrantLock();
    private static final Map<Class<?>, List<Object>> TABLES = new HashMap<>();
    private static final ArrayDeque<Snapshot> TRANSACTIONS = new ArrayDeque<>();
    private static final List<WeakReference<RealmResults<?>>> WATCHED = new ArrayList<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /** Holds the store lock for the whole body; a throwing body is rolled back and its throwable rethrown. */
    public void executeTransaction(Transaction transaction) {
        LOCK.lock();
        Snapshot snapshot = new Snapshot();
        TRANSACTIONS.push(snapshot);
        try {
            transaction.execute(this);
        } catch (Throwable t) {
            if (!snapshot.cancelled) snapshot.restore();
            throw t;
        } finally {
            TRANSACTIONS.pop();
            if (TRANSACTIONS.isEmpty()) notifyListeners();
            LOCK.unlock();
        }
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransaction(transaction);
    }

    /** Rolls the innermost transaction back at once; its body then runs on and executeTransaction returns normally. */
    public void cancelTransaction() {
        LOCK.lock();
        try {
            Snapshot snapshot = TRANSACTIONS.peek();
            snapshot.restore();
            snapshot.cancelled = true;
        } finally {
            LOCK.unlock();
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        return write(object, false);
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) stored.add(copyToRealm(object));
        return stored;
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return write(object, true);
    }

    /** An unmanaged copy of a stored object, with the objects and lists it links to copied too. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        LOCK.lock();
        try {
            return (E) copy(object, new IdentityHashMap<>());
        } finally {
            LOCK.unlock();
        }
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) copies.add(copyFromRealm(object));
        return copies;
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        return copyToRealm(newInstance(clazz));
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        E object = newInstance(clazz);
        set(primaryKey(clazz), object, primaryKeyValue);
        return copyToRealm(object);
    }

    public void deleteAll() {
        LOCK.lock();
        try {
            TABLES.clear();
            changed();
        } finally {
            LOCK.unlock();
        }
    }

    @Override
    public void close() {
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E write(E object, boolean update) {
        LOCK.lock();
        try {
            E stored = (E) store(object, update);
            changed();
            return stored;
        } finally {
            LOCK.unlock();
        }
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object object, Map<Object, Object> copies) {
        if (copies.containsKey(object)) return copies.get(object);
        Object copy = newInstance(object.getClass());
        copies.put(object, copy);
        for (Field field : fields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof RealmModel) value = copy(value, copies);
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (List<Object>) value) list.add(item instanceof RealmModel ? copy(item, copies) : item);
                value = list;
            }
            set(field, copy, value);
        }
        return copy;
    }

    /** Adds the object itself, or with update copies its fields into the stored row of the same primary key. */
    @SuppressWarnings("unchecked")
    private static Object store(Object object, boolean update) {
        List<Object> table = table(object.getClass());
        for (Object row : table) if (row == object) return object;
        for (Field field : fields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof RealmModel) set(field, object, store(value, true));
            if (value instanceof RealmList) {
                List<Object> list = (List<Object>) value;
                for (int i = 0; i < list.size(); i++) if (list.get(i) instanceof RealmModel) list.set(i, store(list.get(i), true));
            }
        }
        Field key = primaryKey(object.getClass());
        Object existing = null;
        if (key != null) for (Object row : table) if (Objects.equals(get(key, row), get(key, object))) existing = row;
        if (existing == null) {
            table.add(object);
            return object;
        }
        if (!update) throw new IllegalArgumentException("Primary key value already exists: " + get(key, object));
        for (Field field : fields(object.getClass())) set(field, existing, get(field, object));
        return existing;
    }

    static List<Object> table(Class<?> clazz) {
        return TABLES.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    static void changed() {
        if (TRANSACTIONS.isEmpty()) notifyListeners();
    }

    static void watch(RealmResults<?> results) {
        LOCK.lock();
        try {
            WATCHED.add(new WeakReference<>(results));
        } finally {
            LOCK.unlock();
        }
    }

    private static void notifyListeners() {
        for (Iterator<WeakReference<RealmResults<?>>> it = WATCHED.iterator(); it.hasNext(); ) {
            RealmResults<?> results = it.next().get();
            if (results == null) it.remove();
            else results.post();
        }
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        return null;
    }

    static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> k = c; k != Object.class; k = k.getSuperclass()) {
                for (Field field : k.getDeclaredFields()) {
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) continue;
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            return fields;
        });
    }

    static Object get(Object object, String fieldName) {
        for (Field field : fields(object.getClass())) if (field.getName().equals(fieldName)) return get(field, object);
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + object.getClass().getSimpleName());
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The rows of every table, their field values and the contents of their lists, as they were. */
    private static final class Snapshot {
        final Map<Class<?>, List<Object>> tables = new HashMap<>();
        final Map<Object, Object[]> values = new IdentityHashMap<>();
        final Map<List<?>, Object[]> lists = new IdentityHashMap<>();
        boolean cancelled;

        Snapshot() {
            for (Map.Entry<Class<?>, List<Object>> entry : TABLES.entrySet()) {
                tables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                for (Object row : entry.getValue()) {
                    List<Field> fields = fields(row.getClass());
                    Object[] value = new Object[fields.size()];
                    for (int i = 0; i < value.length; i++) {
                        value[i] = get(fields.get(i), row);
                        if (value[i] instanceof List) lists.put((List<?>) value[i], ((List<?>) value[i]).toArray());
                    }
                    values.put(row, value);
                }
            }
        }

        @SuppressWarnings("unchecked")
        void restore() {
            TABLES.clear();
            for (Map.Entry<Class<?>, List<Object>> entry : tables.entrySet()) TABLES.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            for (Map.Entry<Object, Object[]> entry : values.entrySet()) {
                List<Field> fields = fields(entry.getKey().getClass());
                for (int i = 0; i < fields.size(); i++) set(fields.get(i), entry.getKey(), entry.getValue()[i]);
            }
            for (Map.Entry<List<?>, Object[]> entry : lists.entrySet()) {
                List<Object> list = (List<Object>) entry.getKey();
                list.clear();
                Collections.addAll(list, entry.getValue());
            }
        }
    }
}
