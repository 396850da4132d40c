/*
 * Constraint block that puts a title at the parent's start, aligns its top with the main text, and
 * ends it 10 dp before the main text's start.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.ui.unit.dp

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class TitleConstraints(
    private val mainText: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start)
            top.linkTo(mainText.top)
            end.linkTo(mainText.start, margin = 10.dp)
        }
    }

}
