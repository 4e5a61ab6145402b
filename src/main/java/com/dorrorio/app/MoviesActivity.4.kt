package com.dorrorio.app

import android.content.Intent
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.dorrorio.app.player.LiveMiniPlayerOverlayController
import com.dorrorio.app.player.MiniPlayerOverlayController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

class MoviesActivity : AppCompatActivity() {

    private var miniPlayerController: MiniPlayerOverlayController? = null
    private var liveMiniPlayerController: LiveMiniPlayerOverlayController? = null

    // Starts the TMDB row requests in batches of five, 150 ms apart, then hands all rows to the UI.
    private suspend fun loadTmdbGenreRows() {
        withContext(Dispatchers.IO) {
            val trending   = async { loadTrendingRow() }
            val newRelease = async { loadNewReleaseRow() }
            val g28        = async { loadGenreRow(28,    "Action")      }
            val g12        = async { loadGenreRow(12,    "Adventure")   }
            val g16        = async { loadGenreRow(16,    "Animation")   }
            kotlinx.coroutines.delay(150)
            val g35        = async { loadGenreRow(35,    "Comedy")      }
            val g80        = async { loadGenreRow(80,    "Crime")       }
            val gDisney    = async { loadDisneyRow()                    }
            val g99        = async { loadGenreRow(99,    "Documentary") }
            val g18        = async { loadGenreRow(18,    "Drama")       }
            kotlinx.coroutines.delay(150)
            val g10751     = async { loadGenreRow(10751, "Family")      }
            val g14        = async { loadGenreRow(14,    "Fantasy")     }
            val g36        = async { loadGenreRow(36,    "History")     }
            val g27        = async { loadGenreRow(27,    "Horror")      }
            val g9648      = async { loadGenreRow(9648,  "Mystery")     }
            kotlinx.coroutines.delay(150)
            val g10749     = async { loadGenreRow(10749, "Romance")     }
            val g878       = async { loadGenreRow(878,   "Sci-Fi")      }
            val g53        = async { loadGenreRow(53,    "Thriller")    }
            val g10752     = async { loadGenreRow(10752, "War")         }
            val g37        = async { loadGenreRow(37,    "Western")     }
            // Delay only suspends this coroutine, so rows already started keep loading; the 4K row
            // starts last, roughly 600 ms after the first batch.
            kotlinx.coroutines.delay(150)

            // awaitAll keeps list order, so rows reach the UI in this order; one failing load
            // cancels the rest and skips applyGenreRows.
            val rows = listOf(
                trending, newRelease, g28, g12, g16,
                g35, g80, gDisney, g99, g18,
                g10751, g14, g36, g27, g9648,
                g10749, g878, g53, g10752, g37,
                async { load4KRow() }
            ).awaitAll()

            // Rows are applied on the main thread because they change the UI.
            withContext(Dispatchers.Main) { applyGenreRows(rows) }
        }
    }

    private fun navigateToActivity(activityClass: Class<*>) {
        try {
            // Overlays get the host pause before the next activity starts.
            miniPlayerController?.onHostPause()
            liveMiniPlayerController?.onHostPause()
            val intent = Intent(this, activityClass).apply {
                // If the target is already in the task, the activities above it are cleared and
                // that instance is reused.
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            startActivity(intent)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            finish()
        } catch (e: Exception) {
            // If startActivity throws, finish is skipped and the user stays here with overlays
            // already paused.
            Log.e("MoviesActivity", "Navigation error: ${e.message}", e)
        }
    }
}
