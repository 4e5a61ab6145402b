@file:JvmName("MapsKt")

package kotlin.collections

import java.util.SortedMap

/** Returns a new map containing all key-value pairs from this map and the given pair */
fun LinkedHashMap<Any?, Any?>.a(pair: Pair<Any?, Any?>): Map<Any?, Any?> =
    plus(pair)

/** Returns a Map with all key-value pairs from the list */
fun List<Pair<Any?, Any?>>.b(): Map<Any?, Any?> =
    toMap()

/** Returns a new sorted map using the given comparator */
fun LinkedHashMap<Any?, Any?>.c(comparator: Comparator<Any?>): SortedMap<Any?, *>? =
    toSortedMap(comparator)
