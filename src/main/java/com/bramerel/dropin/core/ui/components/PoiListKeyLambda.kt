/*
 * Maps a list index to the key of the Poi at that index. An index outside items throws.
 */
package com.bramerel.dropin.core.ui.components

import com.bramerel.dropin.core.data.remote.model.Poi

class PoiListKeyLambda(
    private val key: (Poi) -> Any,
    private val items: List<Poi>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any =
        key(items[index])
}
