package com.google.android.material.button

import android.view.View

/** An accessibility command on a view: move to the previous page. */
interface a_2 {
    fun onPreviousClick(view: View): Boolean
}
