/*
 * Kinds of network link that a connection can be classified as.
 */
package com.dorrorio.app.selfhealing

import androidx.annotation.Keep

/** Connection type */
@Keep
enum class ConnectionType {
    NONE, UNKNOWN, WIFI, ETHERNET, CELLULAR
}
