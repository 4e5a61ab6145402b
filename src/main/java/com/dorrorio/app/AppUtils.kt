/*
 * Top-level helpers that each wrap one operation: null checks through Intrinsics before a length
 * or iterator read, unsigned conversion of an array element before a transform, string and
 * StringBuilder building, map entries seeded with a fresh list, and view wiring for a settings
 * screen and a list screen. They share no state and need no call order, and each result depends
 * only on the arguments.
 */
package com.dorrorio.app

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Intrinsics
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.Flags
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker
import okio.Path

// The String parameters that follow a checked value carry the name or expression reported when that value is null.

fun checkedLength(sequence: CharSequence?, sequenceName: String, function: Function1<*, *>?, functionName: String): Int {
    // Both checks run first, so a null function fails with its name even though it is never
    // called.
    Intrinsics.checkNotNullParameter(sequence, sequenceName)
    Intrinsics.checkNotNullParameter(function, functionName)
    return sequence!!.length
}

/**
 * Unsigned arithmetic wraps: -1 becomes 4294967295u, so addUInt(5u, -1) gives 4u.
 */
fun addUInt(receiver: UInt, other: Int): UInt = receiver + other.toUInt()

/**
 * Uses the inclusive end, so 0..9 with offset 1 gives 10.
 */
fun rangeEndPlus(range: IntRange, offset: Int): Int = range.last + offset

/**
 * An index outside the string throws before transform runs.
 */
fun <R> applyToCharAt(str: CharSequence, index: Int, transform: (Char) -> R?): R? = transform(str[index])

/**
 * The bits are reinterpreted, not range-checked, so a stored -1 reaches transform as 255u.
 */
fun <R> applyToUByte(arr: ByteArray, index: Int, transform: (UByte) -> R?): R? = transform(arr[index].toUByte())

fun <R> applyToUInt(arr: IntArray, index: Int, transform: (UInt) -> R?): R? = transform(arr[index].toUInt())

fun <R> applyToULong(arr: LongArray, index: Int, transform: (ULong) -> R?): R? = transform(arr[index].toULong())

fun <R> applyToUShort(arr: ShortArray, index: Int, transform: (UShort) -> R?): R? = transform(arr[index].toUShort())

fun concatPath(prefix: String, path: Path): String = "$prefix$path"

fun concatMarker(prefix: String, marker: SimpleTypeMarker, suffix: String): StringBuilder = StringBuilder(prefix).append(marker).append(suffix)

/**
 * Stores a new empty list under key, replacing any old value, and returns that same instance for
 * the caller to fill; a replaced key keeps its insertion position.
 */
@Suppress("UNCHECKED_CAST")
fun <K, V> LinkedHashMap<K, V>.putNewListLinked(key: K): ArrayList<Any?> = ArrayList<Any?>().also { put(key, it as V) }

@Suppress("UNCHECKED_CAST")
fun <K, V> MutableMap<K, V>.putNewList(key: K): ArrayList<Any?> = ArrayList<Any?>().also { put(key, it as V) }

fun <T> iteratorOf(iterable: Iterable<T>?, iterableName: String, function: Function1<*, *>?, functionName: String): Iterator<T> {
    Intrinsics.checkNotNullParameter(iterable, iterableName)
    Intrinsics.checkNotNullParameter(function, functionName)
    return iterable!!.iterator()
}

/**
 * A sequence built with constrainOnce allows only one iterator, so this call uses up such a
 * sequence.
 */
fun <T> sequenceIteratorOf(sequence: Sequence<T>?, sequenceName: String, function: Function1<*, *>?, functionName: String): Iterator<T> {
    Intrinsics.checkNotNullParameter(sequence, sequenceName)
    Intrinsics.checkNotNullParameter(function, functionName)
    return sequence!!.iterator()
}

fun intRangeIterator(start: Int, endInclusive: Int): IntIterator = (start..endInclusive).iterator()

/**
 * A parent of a.b with base c gives a.b.c.
 */
fun childFqName(base: String, parent: FqName, expression: String): FqName {
    val child = parent.child(Name.identifier(base))
    Intrinsics.checkNotNullExpressionValue(child, expression)
    return child
}

/**
 * A view holds one click listener, so this replaces any earlier one.
 */
fun bindClickListener(receiver: SettingsActivity, target: TextView, action: Int) {
    target.setOnClickListener(SettingsTextClickListener(receiver, target, action))
}

fun setLinearLayoutManager(receiver: TvShowsActivity, orientation: Int, reverseLayout: Boolean, recyclerView: RecyclerView) {
    recyclerView.layoutManager = LinearLayoutManager(receiver, orientation, reverseLayout)
}

/**
 * The append happens before checked is tested, so target has already changed if the check throws.
 */
fun appendInt(prefix: String, value: Int, target: StringBuilder, checked: StringBuilder?, expression: String) {
    target.append("$prefix$value")
    Intrinsics.checkNotNullExpressionValue(checked, expression)
}

/**
 * A null value renders as the text null, so prefix id= gives id=null.
 */
fun appendString(prefix: String, value: String?, target: StringBuilder, checked: StringBuilder?, expression: String) {
    target.append("$prefix$value")
    Intrinsics.checkNotNullExpressionValue(checked, expression)
}

fun appendBoolean(prefix: String, value: Boolean, target: StringBuilder, checked: StringBuilder?, expression: String) {
    target.append("$prefix$value")
    Intrinsics.checkNotNullExpressionValue(checked, expression)
}

/**
 * target is checked before the append and checked only after it.
 */
fun appendChar(target: StringBuilder?, targetExpression: String, value: Char, checked: StringBuilder?, expression: String) {
    Intrinsics.checkNotNullExpressionValue(target, targetExpression)
    target!!.append(value)
    Intrinsics.checkNotNullExpressionValue(checked, expression)
}

fun getBooleanFlag(field: Flags.BooleanFlagField, input: Int, expression: String): Boolean {
    val flag = field.get(input)
    Intrinsics.checkNotNullExpressionValue(flag, expression)
    return flag
}
