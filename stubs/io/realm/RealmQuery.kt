// Stand-in for Realm Java's RealmQuery (see Realm.kt): equality conditions, all of which a record
// must meet. As in Realm, a field that the class does not have is refused.
package io.realm

import java.lang.reflect.Field

/**
 * Has no findAll or findFirst; results come only through the query extension.
 */
class RealmQuery<E : RealmObject>(private val type: Class<E>) {
    private val conditions = ArrayList<Pair<Field, Any?>>()

    fun equalTo(fieldName: String, value: String?) = addCondition(fieldName, value)

    fun equalTo(fieldName: String, value: Int?) = addCondition(fieldName, value)

    fun equalTo(fieldName: String, value: Long?) = addCondition(fieldName, value)

    private fun addCondition(fieldName: String, value: Any?): RealmQuery<E> {
        val field = Realm.fields(type).firstOrNull { it.name == fieldName }
                ?: throw IllegalArgumentException("Invalid query: field '$fieldName' does not exist in class ${type.simpleName}")
        conditions.add(Pair(field, value))
        return this
    }

    internal fun matches(obj: E) = conditions.all { (field, value) ->
        val stored = field.get(obj)
        if (stored is Number && value is Number) stored.toLong() == value.toLong() else stored == value
    }
}
