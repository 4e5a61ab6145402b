/*
 * Orders VOD streams newest year first, using the year extracted from each name.
 */
package com.dorrorio.app

import com.dorrorio.app.MoviesActivity.Companion.extractYear
import kotlin.comparisons.compareValues

class YearDescendingComparator : Comparator<VodStream> {
    override fun compare(a: VodStream, b: VodStream): Int {
        val yearA = extractYear(a.name)
        val yearB = extractYear(b.name)
        // The arguments are swapped for descending order: a=2010 and b=2020 gives a positive
        // result, so b sorts first.
        return compareValues(yearB, yearA)
    }
}
