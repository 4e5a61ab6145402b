/*
 * Orders VOD streams newest added first by reading the arguments swapped; missing or non-numeric
 * values count as 0.
 */
package com.dorrorio.app

class IptvMovieAddedComparator : Comparator<VodStream> {
    override fun compare(m1: VodStream, m2: VodStream): Int {
        val d1 = m2.added?.toLongOrNull() ?: 0L
        val d2 = m1.added?.toLongOrNull() ?: 0L
        return compareValues(d1, d2)
    }
}
