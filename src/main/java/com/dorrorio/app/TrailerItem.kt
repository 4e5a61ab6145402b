/*
 * One trailer card's data; site defaults to YouTube when omitted.
 */
package com.dorrorio.app

data class TrailerItem(
    val videoId: String,
    val youtubeKey: String,
    val title: String,
    val site: String = "YouTube"
)
