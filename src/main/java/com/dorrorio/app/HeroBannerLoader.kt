/*
 * Suspending wrapper that calls setupHeroBanner without switching dispatcher.
 */
package com.dorrorio.app

internal suspend inline fun MoviesActivity.loadHeroBanner() {
    setupHeroBanner()
}
