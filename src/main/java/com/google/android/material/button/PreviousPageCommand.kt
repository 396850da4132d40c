package com.google.android.material.button

import android.view.View

/** An accessibility command on a view: move to the previous page. */
interface PreviousPageCommand {
    fun onPreviousClick(view: View): Boolean
}
