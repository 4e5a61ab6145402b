package com.dorrorio.app

import kotlin.comparisons.compareValues

/** Orders VOD streams by the value extracted from their names, highest first. */
class DescendingNameComparator : java.util.Comparator<VodStream> {
    /**
     * b is compared before a to give descending order, so any null years sort last.
     */
    override fun compare(a: VodStream, b: VodStream) =
        compareValues(IptvLoadStep.extractYear(b.name), IptvLoadStep.extractYear(a.name))
}
