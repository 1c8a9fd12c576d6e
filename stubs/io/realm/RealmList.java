// Stand-in for Realm's RealmList: a plain list (Gson fills it through the public no-arg constructor).
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> implements OrderedRealmCollection<E> {
    public RealmList() {
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
