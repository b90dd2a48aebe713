/*
 * Merges collections into an insertion-ordered set without duplicates and drops null or
 * Scope.Empty entries from scope lists.
 */
package app.util

import collection.CompactList
import scope.Scope

fun <T : Any> Collection<T>?.plus(collection: Collection<T>): Collection<T>? {
    if (collection.isEmpty()) return this

    return if (this == null) collection
    else when (this) {
        is LinkedHashSet<T> -> {
            // A LinkedHashSet receiver is changed in place and returned, but any other receiver is
            // copied first.
            this.addAll(collection)
            this
        }

        else -> LinkedHashSet(this).apply {
            addAll(collection)
        }
    }
}

fun filterScopes(scopes: ArrayList<Scope?>): CompactList<Scope?> =
    scopes.filterTo(CompactList()) { it != null && it !== Scope.Empty }
