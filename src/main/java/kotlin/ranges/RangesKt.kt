@file:JvmName("RangesKt")

package kotlin.ranges

/** Coerces the value to be at least 300.0 */
fun Float.a(): Float = coerceAtLeast(300.0f)

/** Coerces the value into the range minimum..1.0 */
fun Float.b(minimum: Float): Float = coerceIn(minimum, 1.0f)

/** Coerces the value into the given LongRange */
fun Long.c(range: LongRange): Long = coerceIn(range)

/** Checks whether the Long value lies within the IntRange */
fun d(range: IntRange, value: Long): Boolean =
    (range as ClosedRange<Int>).contains(value)

/** Returns an IntProgression with given step size */
fun IntRange.e(stepSize: Int): IntProgression = step(stepSize)
