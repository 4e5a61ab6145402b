/*
 * Forwards a carousel item click to the carousel's itemClickListener as click, play or add-to-list
 * by action code; any code above 1 means add-to-list, and a null listener drops the click.
 */
package com.dorrorio.app

import android.view.View

class CarouselItemClickListener(
    private val carouselView: Carousel3DView,
    private val item: Carousel3DView.CarouselItem,
    private val action: Int      // 0 = click, 1 = play, 2 = addToList
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> carouselView.itemClickListener?.onItemClick(item)
            1 -> carouselView.itemClickListener?.onItemPlay(item)
            else -> carouselView.itemClickListener?.onItemAddToList(item)
        }
    }
}
