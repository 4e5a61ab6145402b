package com.dorrorio.app.security

/**
 * Holds the key SecurityHeaderGenerator signs backend requests with: the HMAC_SECRET setting of
 * RuntimeConstants.
 */
object HmacSecretHolder {

    fun get(): String = RuntimeConstants.HMAC_SECRET
}
