/*
 * Click listener whose id 0 routes the callback through HomeActivity.performClickAction; any other
 * id calls it directly.
 */
package com.dorrorio.app

import android.view.View

class ClickActionListener(
    private val callback: () -> Unit,
    private val id: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (id) {
            0 -> { HomeActivity.performClickAction(view, callback) }
            1 -> { callback() }
            else -> { callback() }
        }
    }
}
