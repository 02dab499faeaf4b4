// Stand-in for krealmextensions (not served from Maven Central): query, queryFirst and save on the
// Realm stand-in in stubs/io/realm.
package com.vicpin.krealmextensions

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmQuery

/** The records of the receiver's class that meet the query, as a mutable list. */
fun <T : RealmObject> T.query(query: RealmQuery<T>.() -> Unit): List<T> {
    val realmQuery = RealmQuery(javaClass)
    realmQuery.query()
    // Filters the records in memory rather than in Realm's query engine.
    return Realm.findAll(javaClass).filterTo(ArrayList()) { realmQuery.matches(it) }
}

/** The first record that meets the query, or null. */
fun <T : RealmObject> T.queryFirst(query: RealmQuery<T>.() -> Unit): T? = query(query).firstOrNull()

fun <T : RealmObject> T.save() = Realm.save(this)
