package com.dorrorio.app

/** Shared step of the IPTV list loading: reading the year a VOD title carries. */
object IptvLoadStep {
    /** The four-digit year after an opening parenthesis ("Heat (1995)" gives 1995), else 0. */
    fun extractYear(name: String): Int =
        Regex("\\((\\d{4})").find(name)?.groupValues?.get(1)?.toIntOrNull() ?: 0
}
