/*
 * Orders VOD streams highest rated first, preferring rating5based, then the parsed rating, else
 * 0.0; the arguments are swapped so the order descends.
 */
package com.dorrorio.app

class IptvMovieRatingComparator : Comparator<VodStream> {
    override fun compare(m1: VodStream, m2: VodStream): Int {
        val r1 = m2.rating5based ?: m2.rating?.toDoubleOrNull() ?: 0.0
        val r2 = m1.rating5based ?: m1.rating?.toDoubleOrNull() ?: 0.0
        return compareValues(r1, r2)
    }
}
