/*
 * Handles taps on the 3D carousel. Play and click both open DetailActivity for the item, while
 * add-to-list only shows a toast. Before opening details, any Live TV mini player showing on
 * another page is detached. The intent then carries the item's id, type, title, rating and year,
 * plus backdrop and poster paths only when they are not blank. The intent passes through
 * CarouselDetailHealingEngine before launch, and the validation text is logged.
 */
package com.dorrorio.app

import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.dorrorio.app.player.LiveMiniPlayerManager
import com.dorrorio.app.selfhealing.CarouselDetailHealingEngine

internal class HomeCarouselClickListener(private val activity: HomeActivity) : Carousel3DView.OnItemClickListener {

        override fun onItemPlay(item: Carousel3DView.CarouselItem) {
            // Play has no flow of its own; it opens the same detail screen as a click.
            onItemClick(item)
        }

        override fun onItemClick(item: Carousel3DView.CarouselItem) {
            // Detach the Live TV mini player before opening the carousel item details.
            try {
                if (LiveMiniPlayerManager.isMiniOnOtherPage()) {
                    Log.d("HomeActivity", "[CRASH_FIX] Detaching Live TV mini player before opening carousel item details")
                    activity.liveMiniPlayerController?.detachPlayer()
                }
            } catch (e: Exception) {
                // A failed detach is only logged, so the detail screen still opens.
                Log.w("HomeActivity", "[CRASH_FIX] Error detaching Live TV mini player: ${e.message}")
            }

            val intent = Intent(activity, DetailActivity::class.java)
            intent.putExtra("content_id", item.id)
            intent.putExtra("content_type", item.mediaType)
            intent.putExtra("title", item.title)
            intent.putExtra("rating", item.rating)
            intent.putExtra("release_date", item.year)
            // Null or blank paths are left out, so the extras are missing rather than empty.
            if (!item.backdropPath.isNullOrBlank()) {
                intent.putExtra("backdrop_path", item.backdropPath)
            }
            if (!item.posterPath.isNullOrBlank()) {
                intent.putExtra("poster_path", item.posterPath)
            }
            // Let the healing engine repair the intent before launching
            val healedIntent = CarouselDetailHealingEngine.healIntent(
                intent, item.mediaType, item.id, item.title
            )
            // The validateIntent result is only logged; the healed intent is launched whatever it
            // says.
            Log.d("HomeActivity", CarouselDetailHealingEngine.validateIntent(healedIntent, item.mediaType))
            activity.startActivity(healedIntent)
        }

        override fun onItemAddToList(item: Carousel3DView.CarouselItem) {
            // This method only shows a toast with the item title.
            Toast.makeText(activity, "Added to list: ${item.title}", Toast.LENGTH_SHORT).show()
        }
}
