/*
 * Forwards a view click to a callback with the item given at construction, whatever the variant;
 * both branches make the same call.
 */
package app.bookmark

import app.bookmark2.ItemData

class ItemClickListener(
    private val clickListener: (ItemData) -> Unit,
    private val item: ItemData,
    private val variant: Int
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View?) {
        when (variant) {
            0 -> {
                clickListener(item)
            }

            else -> {
                clickListener(item)
            }
        }
    }
}
