/*
 * Constraint block that places an element to the right of the icon and above the extra element,
 * stretching from the icon's end to the parent's end.
 */
package com.bramerel.dropin.core.ui.component

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class IconExtraConstraints(
    private val icon: ConstrainedLayoutReference,
    private val extra: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(parent.top)
            start.linkTo(icon.end)
            end.linkTo(parent.end)
            bottom.linkTo(extra.top)
            // fillToConstraints makes the width span exactly the gap between the start and end
            // links.
            width = Dimension.fillToConstraints
        }
    }

}
