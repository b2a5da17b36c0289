// Stand-in for Realm Java's io.realm.RealmConfiguration: the stand-in Realm keeps one in-memory
// store per app, so the configuration holds no settings.
package io.realm;

public class RealmConfiguration {

    private RealmConfiguration() {
    }

    public static class Builder {

        /** A migration never arises in the in-memory store. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
