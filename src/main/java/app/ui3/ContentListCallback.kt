/*
 * A callback that takes a TextMessage and holds a GeneralRecyclerDialog and an integer mode that
 * invoke switches on.
 */
package app.ui3

import app.model2.TextMessage

class ContentListCallback(
    val owner: GeneralRecyclerDialog,
    val mode: Int,
) : (TextMessage) -> Unit {

    override fun invoke(contentList: TextMessage) {
        when (mode) {
            0 -> {
            }

            else -> {
            }
        }
    }
}
