package com.dorrorio.app

/** Highest rated first, preferring rating5based and falling back to the parsed rating, else 0. */
internal class LoadIptvContentRatingComparator : Comparator<VodStream> {
    override fun compare(a: VodStream, b: VodStream): Int {
        // rating5based wins even when rating parses. With rating5based 4.0 and rating "8.5", the
        // stream sorts as 4.0.
        val ratingB = b.rating5based ?: b.rating?.toDoubleOrNull() ?: 0.0
        val ratingA = a.rating5based ?: a.rating?.toDoubleOrNull() ?: 0.0
        return ratingB.compareTo(ratingA)
    }
}
