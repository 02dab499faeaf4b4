// Stand-in for Realm Java's RealmObject (see Realm.kt): the base of the stored model classes.
package io.realm

abstract class RealmObject
