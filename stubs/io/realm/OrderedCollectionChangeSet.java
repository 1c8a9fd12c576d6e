// Stand-in for Realm's OrderedCollectionChangeSet (the app's listeners read nothing from it).
package io.realm;

public interface OrderedCollectionChangeSet {
}
