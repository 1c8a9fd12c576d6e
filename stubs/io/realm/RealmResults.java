// Stand-in for Realm's RealmResults: a live list that re-runs its query on every read and iterates a snapshot.
package io.realm;

import android.os.Handler;
import android.os.Looper;
import java.util.AbstractList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every read re-runs the query under the store lock. Realm calls listeners only when the results
 * changed and passes the real change set. This stub posts to each listener after any committed
 * write and passes a change set that holds nothing. max gives only Long or Double, so a float
 * field yields Double where Realm gives Float.
 */
public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private static final OrderedCollectionChangeSet CHANGES = new OrderedCollectionChangeSet() {
    };
    private final RealmQuery<E> query;
    private final Map<OrderedRealmCollectionChangeListener<RealmResults<E>>, Handler> listeners = new ConcurrentHashMap<>();
    private boolean watched;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int location) {
        return query.run().get(location);
    }

    @Override
    public int size() {
        return query.run().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(query.run()).iterator();
    }

    @Override
    public ListIterator<E> listIterator(int location) {
        return Collections.unmodifiableList(query.run()).listIterator(location);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /** Also allowed outside a transaction. */
    public boolean deleteAllFromRealm() {
        Realm.LOCK.lock();
        try {
            List<E> rows = query.run();
            Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
            gone.addAll(rows);
            Realm.table(query.clazz).removeIf(gone::contains);
            Realm.changed();
            return !rows.isEmpty();
        } finally {
            Realm.LOCK.unlock();
        }
    }

    /** Long for whole-number fields, Double otherwise; null when no row has a value. */
    public Number max(String fieldName) {
        Number max = null;
        boolean fraction = false;
        for (E row : query.run()) {
            Number value = (Number) Realm.get(row, fieldName);
            if (value == null) continue;
            fraction |= value instanceof Double || value instanceof Float;
            if (max == null || value.doubleValue() > max.doubleValue()) max = value;
        }
        return max == null ? null : fraction ? (Number) max.doubleValue() : (Number) max.longValue();
    }

    public Number sum(String fieldName) {
        long sum = 0;
        double fractionSum = 0;
        boolean fraction = false;
        for (E row : query.run()) {
            Number value = (Number) Realm.get(row, fieldName);
            if (value == null) continue;
            fraction |= value instanceof Double || value instanceof Float;
            sum += value.longValue();
            fractionSum += value.doubleValue();
        }
        return fraction ? (Number) fractionSum : (Number) sum;
    }

    /** The listener is called on the registering thread's Looper after each committed write. */
    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        if (!watched) {
            watched = true;
            Realm.watch(this);
        }
        listeners.put(listener, new Handler(Looper.myLooper()));
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    void post() {
        for (Map.Entry<OrderedRealmCollectionChangeListener<RealmResults<E>>, Handler> entry : listeners.entrySet()) {
            OrderedRealmCollectionChangeListener<RealmResults<E>> listener = entry.getKey();
            entry.getValue().post(() -> {
                if (listeners.containsKey(listener)) listener.onChange(this, CHANGES);
            });
        }
    }
}
