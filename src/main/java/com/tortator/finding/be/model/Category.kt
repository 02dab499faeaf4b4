/*
 * Realm-persisted category record. Its companion lookups return every category for a subject, or
 * the first whose id matches.
 */
package com.tortator.finding.be.model

import com.vicpin.krealmextensions.query
import com.vicpin.krealmextensions.queryFirst
import io.realm.RealmObject

open class Category : RealmObject() {
    companion object {
        fun findBySubject(subject: String) = Category().query { equalTo("subject", subject) }
        fun findById(id: Int) = Category().queryFirst { equalTo("id", id) }
    }

    var id: Long = 0
    var subject: String? = null
    var name: String? = null
    var catId: Long? = null
}
