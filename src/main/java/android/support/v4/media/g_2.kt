/*
 * Groups static helpers that build a string from their arguments and sometimes log it, plus a
 * linear remap, an index-from-end list read, a canvas restore and a boolean preference write. The
 * methods share no state and need no call order. Helpers that take a StringBuilder append into the
 * caller's builder, so its contents change. Those that return a StringBuilder leave it open for
 * further appends.
 */
package android.support.v4.media

import android.content.SharedPreferences
import android.graphics.Canvas
import android.util.Log
import kotlin.jvm.internal.InlineMarker

object g_2 {

    /**
     * A null part becomes the four characters null, because Kotlin's nullable plus turns null into
     * that text; e.g. A("x", null, "y") gives xnully.
     */
    @JvmStatic
    fun A(part1: String?, part2: String?, part3: String?): String =
        part1 + part2 + part3

    @JvmStatic
    fun B(prefix: String, suffix: String?, tag: String?) {
        Log.w(tag, prefix + suffix)
    }

    @JvmStatic
    fun C(part1: String, part2: String?, part3: String?, part4: String?, tag: String?) {
        Log.w(tag, part1 + part2 + part3 + part4)
    }

    @JvmStatic
    fun D(prefix: String, suffix: String?, tag: String?) {
        Log.e(tag, prefix + suffix)
    }

    /**
     * Shifts value out of one base, scales it, then shifts it into another; e.g. a(5f, 2f, 3f, 1f)
     * is (5 - 2) * 3 + 1 = 10.
     */
    @JvmStatic
    fun a(value: Float, fromBase: Float, scaler: Float, toBase: Float): Float =
        (value - fromBase) * scaler + toBase

    /**
     * Counts from the end: offsetFromEnd 1 returns the last item and 2 the one before it. An
     * offset of 0 or above the size throws IndexOutOfBoundsException, and an empty list throws for
     * any offset.
     */
    @JvmStatic
    fun b(list: ArrayList<*>, offsetFromEnd: Int): Any? =
        list[list.size - offsetFromEnd]

    /**
     * Same lookup as b, but it accepts any List.
     */
    @JvmStatic
    fun c(list: List<*>, offsetFromEnd: Int): Any? =
        list[list.size - offsetFromEnd]

    @JvmStatic
    fun d(prefix: String, value: Int): String =
        prefix + value

    @JvmStatic
    fun e(prefix: String, value: Int, suffix: String?): String =
        prefix + value + suffix

    @JvmStatic
    fun f(a: String?, b: String?): String = a + b

    @JvmStatic
    fun g(a: String, b: String?, c: String?): String =
        StringBuilder(a).append(b).append(c).toString()

    @JvmStatic
    fun h(a: String, b: String?, c: String?, mid: Int, d: String?): String =
        StringBuilder(a).append(b).append(c).append(mid).append(d).toString()

    /**
     * Appends into the caller's builder and returns its whole text, so sb keeps value and ch
     * afterward; e.g. a builder holding id= with 7 and ';' yields id=7;.
     */
    @JvmStatic
    fun i(sb: StringBuilder, value: Int, ch: Char): String =
        sb.append(value).append(ch).toString()

    @JvmStatic
    fun j(sb: StringBuilder, value: Int, text: String?): String =
        sb.append(value).append(text).toString()

    @JvmStatic
    fun k(sb: StringBuilder, value: Long, text: String?): String =
        sb.append(value).append(text).toString()

    @JvmStatic
    fun l(sb: StringBuilder, text: String?, other: String?): String =
        sb.append(text).append(other).toString()

    /**
     * Returns builders instead of strings so callers can keep appending; StringBuilder.append
     * writes a null String argument as null.
     */
    @JvmStatic
    fun m(text: String?): StringBuilder =
        StringBuilder().append(text)

    @JvmStatic
    fun n(prefix: String, value: Int, suffix: String?): StringBuilder =
        StringBuilder(prefix).append(value).append(suffix)

    @JvmStatic
    fun o(prefix: String, value: Long, suffix: String?): StringBuilder =
        StringBuilder(prefix).append(value).append(suffix)

    @JvmStatic
    fun p(a: String?, b: String?): StringBuilder =
        StringBuilder().append(a).append(b)

    @JvmStatic
    fun q(a: String, b: String?, c: String?): StringBuilder =
        StringBuilder(a).append(b).append(c)

    @JvmStatic
    fun r(a: String, b: String?, c: String?, mid: Int, d: String?): StringBuilder =
        StringBuilder(a).append(b).append(c).append(mid).append(d)

    @JvmStatic
    fun s(a: String, b: String?, c: String?, d: String?, e: String?): StringBuilder =
        StringBuilder(a).append(b).append(c).append(d).append(e)

    // Restores the canvas between inline finally markers.
    @JvmStatic
    fun t(startMarker: Int, canvas: Canvas, saveCount: Int, endMarker: Int) {
        InlineMarker.finallyStart(startMarker)
        // Pops every save made after saveCount was reached, so the canvas returns to the matrix
        // and clip it had at that point.
        canvas.restoreToCount(saveCount)
        InlineMarker.finallyEnd(endMarker)
    }

    @JvmStatic
    fun u(prefs: SharedPreferences, key: String?, value: Boolean) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // reporting no failure to the caller.
        prefs.edit().putBoolean(key, value).apply()
    }

    @JvmStatic
    fun v(prefix: String, value: Int, suffix: String?, logTag: String?) {
        Log.d(logTag, prefix + value + suffix)
    }

    @JvmStatic
    fun w(prefix: String, value: String?, logTag: String?) {
        Log.d(logTag, prefix + value)
    }

    @JvmStatic
    fun x(part1: String, part2: String?, part3: String?, part4: String?, tag: String?) {
        Log.e(tag, part1 + part2 + part3 + part4)
    }

    @JvmStatic
    fun y(sb: StringBuilder, text: String?, tag: String?) {
        // Mutates the caller's builder before logging, so sb still holds text after the call.
        sb.append(text)
        val msg = sb.toString()
        Log.w(tag, msg)
    }

    @JvmStatic
    fun z(a: String, b: String?): String =
        StringBuilder(a).append(b).toString()
}
