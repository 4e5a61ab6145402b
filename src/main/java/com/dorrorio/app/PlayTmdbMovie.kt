/*
 * Searches the activity's loaded VOD streams for a movie title and reports the outcome on the main
 * thread. If server or login details are missing, it stops early. Otherwise it tries a loose name
 * match, then single long title words. If both fail, it shows a not-found message.
 */
package com.dorrorio.app

import android.util.Log
import com.dorrorio.app.util.VodConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun HomeActivity.playTmdbMovie(title: String) {
    try {
        val serverUrl = prefs.getString("server_url", "") ?: ""
        val username = VodConfig.getUsername(this)
        val password = VodConfig.getPassword(this)
        
        // If any one of these three values is empty, the function returns before the stream list
        // is searched.
        if (serverUrl.isEmpty() || username.isEmpty() || password.isEmpty()) {
            withContext(Dispatchers.Main) {
                PlayTmdbMovieLoginToast(this@playTmdbMovie)()
            }
            return
        }
        
        // Search for the movie in VOD streams
        val matchedStream = vodStreams.find { stream ->
            stream.name.equals(title, ignoreCase = true) ||
            stream.name.contains(title) ||
            (stream.name.isNotEmpty() && title.contains(stream.name))
        }
        
        // The first matching stream wins. "Alien" matches "Alien (1979)" through contains, which
        // is case-sensitive, unlike the equals test. The isNotEmpty guard exists because an empty
        // name is contained in every title and would match anything.
        if (matchedStream != null) {
            withContext(Dispatchers.Main) {
                PlayTmdbMovieVodFound(title, matchedStream, this@playTmdbMovie).run()
            }
        } else {
            // Try partial match
            val partialMatchStream = vodStreams.find { stream ->
                val words = title.split(" ").filter { it.length > 3 }
                // Only words longer than three characters count, so "The Dark Knight" tries "Dark"
                // and "Knight". A title with no such word never matches here.
                words.any { word -> stream.name.contains(word) }
            }
            
            if (partialMatchStream != null) {
                withContext(Dispatchers.Main) {
                    PlayTmdbMovieVodPartial(title, partialMatchStream, this@playTmdbMovie).run()
                }
            } else {
                withContext(Dispatchers.Main) {
                    PlayTmdbMovieNotFound(this@playTmdbMovie, title).run()
                }
            }
        }
    } catch (e: Exception) {
        Log.e("HomeActivity", "Error finding VOD for TMDB movie", e)
        withContext(Dispatchers.Main) {
            PlayTmdbMovieError(this@playTmdbMovie).run()
        }
    }
}
