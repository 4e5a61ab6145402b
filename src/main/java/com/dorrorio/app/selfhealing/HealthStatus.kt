/*
 * Three health levels; @Keep stops code shrinking from removing or renaming them.
 */
package com.dorrorio.app.selfhealing

import androidx.annotation.Keep

@Keep
enum class HealthStatus { HEALTHY, DEGRADED, CRITICAL }
