/*
 * Attach-state listener whose behaviour depends on kind. Kind 0 removes itself on the first attach
 * and then calls ViewHelper.ensureTagged on the view, so it runs once. Other kinds do nothing.
 */
package com.google.android.material.internal

import android.view.View
import viewutil.ViewHelper

class AttachStateListener(
    @JvmField val kind: Int
) : View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(v: View) {
        when (kind) {
            0 -> {
                v.removeOnAttachStateChangeListener(this)
                ViewHelper.ensureTagged(v)
            }
            1 -> {}
        }
    }

    override fun onViewDetachedFromWindow(v: View) {
        when (kind) {
            0 -> {}
            1 -> {}
        }
    }

    private fun a(view: View) {}
}
