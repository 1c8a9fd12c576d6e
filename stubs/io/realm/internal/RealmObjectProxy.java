// Stand-in for Realm's RealmObjectProxy, which its generated proxies implement (none exist here).
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
