package com.dorrorio.app

/** Newest first by the numeric "added" value; missing or non-numeric counts as 0. */
internal class LoadIptvContentAddedComparator : Comparator<VodStream> {
    override fun compare(a: VodStream, b: VodStream): Int {
        val addedB = b.added?.toLongOrNull() ?: 0L
        val addedA = a.added?.toLongOrNull() ?: 0L
        // Comparing b to a sorts descending, so "1700" comes before "1600". Unparsable values
        // count as 0.
        return addedB.compareTo(addedA)
    }
}
