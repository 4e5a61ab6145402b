@file:JvmName("ArraysKt")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package kotlin.collections

import java.io.IOException
import kotlinx.coroutines.internal.Symbol

/** Copies source IntArray[fromIndex, toIndex) into destination starting at destinationOffset */
fun a(
    source: IntArray,
    destination: IntArray,
    destinationOffset: Int,
    fromIndex: Int,
    toIndex: Int,
) {
    // copyInto throws IndexOutOfBoundsException when a range falls outside its array and
    // IllegalArgumentException when fromIndex > toIndex. The returned destination is discarded.
    source.copyInto(destination, destinationOffset, fromIndex, toIndex)
}

/** Copies source LongArray[fromIndex, toIndex) into destination starting at destinationOffset */
fun b(
    source: LongArray,
    destination: LongArray,
    destinationOffset: Int,
    fromIndex: Int,
    toIndex: Int,
) {
    // Follows the same bounds rules as the IntArray overload.
    source.copyInto(destination, destinationOffset, fromIndex, toIndex)
}

/** Copies source Object array[fromIndex, toIndex) into destination */
fun <T : Any> c(
    source: Array<T>,
    destination: Array<T>,
    destinationOffset: Int,
    fromIndex: Int,
    toIndex: Int,
) {
    source.copyInto(destination, destinationOffset, fromIndex, toIndex)
}

/** Copies source ShortArray[fromIndex, toIndex) into destination */
fun ShortArray.d(
    destination: ShortArray,
    destinationOffset: Int,
    fromIndex: Int,
    toIndex: Int,
) {
    // The receiver is the source array.
    copyInto(destination, destinationOffset, fromIndex, toIndex)
}

/** Copies source byte array[fromIndex, toIndex) into destination starting at index 0. */
fun e(
    source: ByteArray,
    destination: ByteArray,
    fromIndex: Int,
    toIndex: Int,
) {
    // The destination needs room for toIndex - fromIndex elements from index 0; copying [2, 5)
    // writes indices 0..2.
    source.copyInto(destination, 0, fromIndex, toIndex)
}

/** Copies all elements from source Object array into destination starting at index 0 */
fun <T : Any> f(source: Array<T>, destination: Array<T>) {
    // The destination must be at least as long as the source. Any extra elements keep their
    // values.
    source.copyInto(destination)
}

/** Fills an IntArray with a constant value */
fun g(array: IntArray, value: Int) = array.fill(value)

/** Fills an Array with a symbol value */
fun Array<Any?>.h(symbol: Symbol) = fill(symbol)

/** Returns the index of the first occurrence of the given class in the array, or -1 if not found */
fun Array<out Any?>.i(klass: Class<*>): Int =
    indexOf(klass)

/**
 * Appends all elements to the buffer, separated by ", ", with prefix "<" and postfix ">".
 * Takes a transform lambda that converts each element to a CharSequence.
 */
fun <T> Array<out T>.j(
    buffer: StringBuilder,
    transform: ((T) -> CharSequence)?,
) {
    // Appends after whatever the buffer already holds. With a null transform, arrayOf(1, 2) adds
    // "<1, 2>".
    joinTo(buffer, ", ", "<", ">", transform = transform)
}

/** Returns a string representation of a ByteArray with no separator, using the given transform */
@Throws(IOException::class)
fun ByteArray.k(
    transform: ((Byte) -> CharSequence)?,
): String = joinToString(separator = "", transform = transform)

/**
 * Returns a string with elements joined using the given separator, prefix, postfix,
 * and a transform function for each element.
 */
fun <T> Array<out T>.l(
    separator: String?,
    prefix: String?,
    postfix: String?,
    transform: ((T) -> CharSequence)?,
    defaultMask: Int,
): String = joinToString(
    // each set bit of defaultMask replaces the matching argument by its default; limit and
    // truncated are not taken, so they keep theirs (no limit, "...")
    if (defaultMask and 1 != 0) ", " else separator!!,
    if (defaultMask and 2 != 0) "" else prefix!!,
    if (defaultMask and 4 != 0) "" else postfix!!,
    -1,
    "...",
    if (defaultMask and 32 != 0) null else transform,
)

/** Returns a list of this array's elements sorted according to the given comparator */
fun <T> Array<out T>.m(
    comparator: Comparator<in T>,
): List<T> = sortedWith(comparator)
