package com.tortator.finding.be.model

import io.realm.RealmQuery

// Restricts a Realm query to records with the given catId.
class TestQueryBuilder(private val catId: Int) : Function1<RealmQuery<*>, Unit> {
    override fun invoke(query: RealmQuery<*>) {
        // Filters on catId equality only, with no sorting or limit.
        query.equalTo("catId", catId)
    }

}
