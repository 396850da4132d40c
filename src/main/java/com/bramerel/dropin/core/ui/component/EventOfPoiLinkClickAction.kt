/*
 * Handles a tap on annotated event text by checking each known tag for an annotation at the tapped
 * offset and calling goBrowser with that tag for each match.
 */
package com.bramerel.dropin.core.ui.component

import android.content.Context

import androidx.compose.ui.text.AnnotatedString

import com.bramerel.dropin.api.constant.goBrowser

internal class EventOfPoiLinkClickAction(
    private val clickTags: List<String>?,
    private val annotatedText: AnnotatedString,
    private val context: Context
) : (Int) -> Unit {
    override fun invoke(offset: Int) {
        // A null tag list makes the tap do nothing.
        clickTags?.forEach {
            annotatedText.getStringAnnotations(
                it,
                offset,
                offset
            ).firstOrNull()?.let { _ ->
                goBrowser(context, it)
            }
        }
    }
}
