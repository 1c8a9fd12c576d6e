// Stand-in for Realm's RealmObject: no instance fields, so Gson sees only the model's own fields.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
