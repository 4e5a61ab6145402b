package com.dorrorio.app.player

/**
 * Network quality bucket.
 */
enum class NetworkQuality { EXCELLENT, GOOD, MODERATE, POOR, UNKNOWN }
