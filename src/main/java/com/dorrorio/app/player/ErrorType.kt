/*
 * Lists five fixed error categories, which a when expression can match exhaustively.
 */
package com.dorrorio.app.player

enum class ErrorType {
    NETWORK_ERROR,
    SOURCE_ERROR,
    DECODER_ERROR,
    CONTENT_ERROR,
    UNKNOWN_ERROR
}
