@file:JvmName("CrashPreventionKt")

package com.dorrorio.app.selfhealing

/**
 * Safe run wrapper - convenience function for top-level calls.
 */
fun <T> safeRun(operation: String, block: () -> T): T? =
    CrashPrevention.safeExecute(operation, block)

/**
 * Safe run unit - for operations that don't return a value.
 */
fun safeRunUnit(operation: String, block: () -> Unit) =
    CrashPrevention.safeRun(operation, block)
