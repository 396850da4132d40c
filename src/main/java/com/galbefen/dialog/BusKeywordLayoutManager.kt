/*
 * Supplies a linear RecyclerView layout manager for the activity, with vertical scrolling always
 * enabled.
 */
package com.galbefen.dialog

import androidx.recyclerview.widget.LinearLayoutManager

import com.galbefen.MainActivity

internal class BusKeywordLayoutManager(
    activity: MainActivity
) : LinearLayoutManager(activity) {
    override fun canScrollVertically(): Boolean = true
}
