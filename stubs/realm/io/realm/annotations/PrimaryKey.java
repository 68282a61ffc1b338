/* Stand-in for Realm's @PrimaryKey: Realm is an Android-only native database that cannot load on the
 * JVM host. Marks the field the in-memory Realm stand-in keys its objects by. */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
