@file:JvmName("CollectionsKt")

package kotlin.collections

import okio.ByteString

// Type conversions
fun List<Int>.A(): IntArray = toIntArray()
/**
 * Duplicates collapse to their first occurrence, and iteration order follows the receiver.
 */
fun Collection<Any?>.B(): Set<Any?> = toMutableSet()
fun Set<Any?>.C(other: Set<Any?>): Set<Any?> = union(other)

// Mutable helpers
fun MutableCollection<Any?>.a(elements: Iterable<Any?>) {
    addAll(elements)
}

fun MutableCollection<Any?>.b(elements: Sequence<Any?>) {
    addAll(elements)
}

fun MutableCollection<Any?>.c(elements: Array<out Any?>) {
    addAll(elements)
}

/** Returns a reversed view of a mutable list */
fun ArrayList<Any?>.d(): List<Any?> =
    asReversed()

// List aggregation
fun List<Int>.e(): Double = average()
/**
 * An empty collection averages to NaN rather than throwing.
 */
fun Collection<Long>.f(): Double = average()
/**
 * The list must be sorted ascending in ByteString order. A missing element returns -(insertion
 * point) - 1.
 */
fun List<ByteString>.g(element: ByteString): Int =
    binarySearch(element)

// Iteration helpers
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
fun Iterable<Any?>.h(): Int = collectionSizeOrDefault(10)

/** Returns the list without its last element */
fun List<Any?>.i(): List<Any?> = dropLast(1)

fun <R> List<Any?>.j(klass: Class<R>): List<R> =
    filterIsInstance(klass)
fun List<Any?>.k(): List<Any?> = filterNotNull()
fun ArrayList<List<Any?>>.l(): List<Any?> = flatten()
/**
 * The result keeps the receiver's iteration order.
 */
fun Set<Any?>.m(other: Set<Any?>): Set<Any?>? =
    intersect(other)

// Each set bit of defaultMask replaces the matching argument by its default; limit and
// truncated are not taken, so they keep theirs (no limit, "...").
fun <T> Iterable<T>.n(
    buffer: Appendable, separator: String?, prefix: String?, postfix: String?,
    transform: ((T) -> CharSequence)?, defaultMask: Int,
): Appendable = joinTo(
    buffer,
    if (defaultMask and 2 != 0) ", " else separator!!,
    if (defaultMask and 4 != 0) "" else prefix!!,
    if (defaultMask and 8 != 0) "" else postfix!!,
    -1,
    "...",
    if (defaultMask and 64 != 0) null else transform,
)

// Each set bit of defaultMask replaces the matching argument by its default; limit and
// truncated are not taken, so they keep theirs (no limit, "...").
fun <T> Iterable<T>.o(
    separator: String?, prefix: String?, postfix: String?,
    transform: ((T) -> CharSequence)?, defaultMask: Int,
): String = joinToString(
    if (defaultMask and 1 != 0) ", " else separator!!,
    if (defaultMask and 2 != 0) "" else prefix!!,
    if (defaultMask and 4 != 0) "" else postfix!!,
    -1,
    "...",
    if (defaultMask and 32 != 0) null else transform,
)

/**
 * Throws NoSuchElementException on an empty collection. q returns null instead, which looks the
 * same as a null last element.
 */
fun Collection<Any?>.p(): Any? = last()
fun Collection<Any?>.q(): Any? = lastOrNull()
fun <T : Comparable<T>> ArrayList<T>.r(): T? =
    minOrNull()
/**
 * Only the first element equal to "value" is removed.
 */
fun List<Any?>.s(): List<Any?> = minus("value")
/**
 * Does nothing on an empty list.
 */
fun ArrayList<Any?>.t() {
    removeLastOrNull()
}
fun <T> MutableSet<T>.u(predicate: (T) -> Boolean) {
    retainAll(predicate)
}

/** Creates a shuffled list from a mutable list */
fun ArrayList<Any?>.v(): List<Any?> = shuffled()

/**
 * Returns null both when the collection is empty and when it has more than one element.
 */
fun Collection<Any?>.w(): Any? = singleOrNull()
fun <T : Comparable<T>> Collection<T>.x(): List<T> = sorted()
/**
 * The sum wraps on overflow without error.
 */
fun List<Long>.y(): Long = sum()
fun ArrayList<Byte>.z(): ByteArray = toByteArray()
