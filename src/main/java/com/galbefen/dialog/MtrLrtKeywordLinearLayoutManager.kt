package com.galbefen.dialog

import androidx.recyclerview.widget.LinearLayoutManager

import com.galbefen.MainActivity

/**
 * Layout manager for the MTR/LRT keyword list of the quick search dialog.
 */
class MtrLrtKeywordLinearLayoutManager(activity: MainActivity) : LinearLayoutManager(activity) {
    /**
     * Overrides the base B() to always return true.
     */
    override fun canScrollVertically(): Boolean = true
}
