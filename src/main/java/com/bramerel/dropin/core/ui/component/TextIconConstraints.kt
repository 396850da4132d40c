/*
 * Constraint block that places an element directly below the main text, aligned with its start and
 * filling the width to the parent's end, reaching down to the parent's bottom.
 */
package com.bramerel.dropin.core.ui.component

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class TextIconConstraints(
    private val mainText: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(mainText.bottom)
            start.linkTo(mainText.start)
            end.linkTo(parent.end)
            bottom.linkTo(parent.bottom)
            width = Dimension.fillToConstraints
        }
    }

}
