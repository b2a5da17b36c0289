// Stand-in for Realm Java's io.realm.internal.RealmObjectProxy, the interface of Realm's generated
// managed subclasses. The stand-in Realm makes none, so the models' instanceof checks stay false.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
