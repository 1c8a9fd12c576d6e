// Stand-in for Realm's RealmQuery: filters and sort keys over fields read by name, run anew on each read.
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * Filters are predicates over fields read by name, run anew on each findFirst, count or
 * RealmResults read. Realm rejects an unknown field name as soon as the condition is added, but
 * this stub throws only when the query runs. findFirstAsync returns the loaded result on the
 * calling thread, where Realm returns an object that loads later.
 */
public class RealmQuery<E> {
    final Class<E> clazz;
    private final List<Predicate<Object>> filters = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) { return match(fieldName, value, true); }
    public RealmQuery<E> equalTo(String fieldName, Integer value) { return match(fieldName, value, true); }
    public RealmQuery<E> equalTo(String fieldName, Boolean value) { return match(fieldName, value, true); }
    public RealmQuery<E> equalTo(String fieldName, Date value) { return match(fieldName, value, true); }
    public RealmQuery<E> notEqualTo(String fieldName, Integer value) { return match(fieldName, value, false); }
    public RealmQuery<E> isNull(String fieldName) { return filter(fieldName, v -> v == null); }
    public RealmQuery<E> isNotNull(String fieldName) { return filter(fieldName, v -> v != null); }
    public RealmQuery<E> greaterThan(String fieldName, Date value) { return range(fieldName, value, 1, 1); }
    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, int value) { return range(fieldName, value, 0, 1); }
    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) { return range(fieldName, value, -1, 0); }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    /** Nulls come first in ascending order; a later sort key breaks ties of the earlier ones. */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Comparator<Object> key = (a, b) -> compare(Realm.get(a, fieldName), Realm.get(b, fieldName));
        if (sortOrder == Sort.DESCENDING) key = key.reversed();
        order = order == null ? key : order.thenComparing(key);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public E findFirstAsync() {
        return findFirst();
    }

    public long count() {
        return run().size();
    }

    public Number sum(String fieldName) {
        return findAll().sum(fieldName);
    }

    public Number max(String fieldName) {
        return findAll().max(fieldName);
    }

    List<E> run() {
        Realm.LOCK.lock();
        try {
            List<E> rows = new ArrayList<>();
            for (Object row : Realm.table(clazz)) if (filters.stream().allMatch(f -> f.test(row))) rows.add(clazz.cast(row));
            if (order != null) rows.sort(order);
            return rows;
        } finally {
            Realm.LOCK.unlock();
        }
    }

    private RealmQuery<E> match(String fieldName, Object value, boolean equal) {
        return filter(fieldName, v -> equal == (v == null || value == null ? v == value : compare(v, value) == 0));
    }

    private RealmQuery<E> range(String fieldName, Object value, int low, int high) {
        return filter(fieldName, v -> v != null && Integer.signum(compare(v, value)) >= low && Integer.signum(compare(v, value)) <= high);
    }

    private RealmQuery<E> filter(String fieldName, Predicate<Object> test) {
        filters.add(row -> test.test(Realm.get(row, fieldName)));
        return this;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ((Comparable<Object>) a).compareTo(b);
    }
}
