package com.tortator.finding.be.model

import io.realm.RealmQuery

// Restricts a Realm query to records whose catId equals the given category's id.
class CategoryCatIdQuery(private val category: Category) : Function1<RealmQuery<*>, Unit> {
    /**
     * The category's id is read on each call, not captured at construction.
     */
    override fun invoke(query: RealmQuery<*>) {
        query.equalTo("catId", category.id)
    }
}
