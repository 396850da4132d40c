package com.galbefen.dialog

import androidx.recyclerview.widget.LinearLayoutManager

import com.galbefen.MainActivity

/**
 * Layout manager for the keyword list of the quick search dialog.
 */
class KeywordLinearLayoutManager(activity: MainActivity) : LinearLayoutManager(activity) {
    /**
     * Overrides the base B() to always return true.
     */
    override fun canScrollVertically(): Boolean = true
}
