/*
 * Supplies a linear RecyclerView layout manager tied to the activity that always allows vertical
 * scrolling.
 */
package com.galbefen.dialog

import androidx.recyclerview.widget.LinearLayoutManager

import com.galbefen.MainActivity

internal class KeywordLayoutManager(
    activity: MainActivity
) : LinearLayoutManager(activity) {
    override fun canScrollVertically(): Boolean = true
}
