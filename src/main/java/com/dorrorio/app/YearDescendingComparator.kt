package com.dorrorio.app

import kotlin.comparisons.compareValues

internal class YearDescendingComparator : Comparator<VodStream> {
    override fun compare(a: VodStream, b: VodStream): Int {
        // Passing b before a puts the newest year first.
        return compareValues(extractYear(b.name), extractYear(a.name))
    }
}
