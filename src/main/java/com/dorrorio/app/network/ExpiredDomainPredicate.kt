package com.dorrorio.app.network

// Domain expired if older than TTL (24 hours in milliseconds)
internal class ExpiredDomainPredicate(private val cutoffTime: Long) : (Map.Entry<*, *>) -> Boolean {
    /**
     * Expired when cutoffTime minus the stored millis exceeds 86,400,000; a non-Long value throws.
     */
    override fun invoke(entry: Map.Entry<*, *>) = cutoffTime - entry.value as Long > (24 * 60 * 60 * 1000L)
}
