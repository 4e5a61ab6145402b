package com.dorrorio.app.models

/** A title in one of the Movies screen's TMDB rows: the TMDB list entry itself. */
typealias Show = com.dorrorio.app.TmdbMovie
