package com.dorrorio.app

/**
 * Generic API result wrapper
 */
data class ApiResult<T>(
    val success: Boolean,
    val data: T? = null,
    val error: String? = null,
)
