/*
 * Eight fixed categories; @Keep stops code shrinkers from removing the enum.
 */
package com.dorrorio.app.selfhealing

import androidx.annotation.Keep

@Keep
enum class LogCategory { ANR, MEMORY, NETWORK, PLAYER, PERFORMANCE, LIFECYCLE, HEARTBEAT, GENERAL }
