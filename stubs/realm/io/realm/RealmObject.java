/* Stand-in for Realm's RealmObject: Realm is an Android-only native database that cannot load on the
 * JVM host. Base class of the objects kept by the in-memory Realm stand-in. */
package io.realm;

public abstract class RealmObject {
}
