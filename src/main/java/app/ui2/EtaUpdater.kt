/*
 * Runnable that puts the CharSequence currently held by etaRef into the holder's remarks label
 * when run. Both kind branches do the same, and a null element empties the label.
 */
package app.ui2

import kotlin.jvm.internal.Ref

class EtaUpdater(
    val holder: P2pSearchResultViewHolder,
    val etaRef: Ref.ObjectRef<*>,
    val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                holder.remarksLabel.text = etaRef.element as CharSequence?
            }
            else -> {
                holder.remarksLabel.text = etaRef.element as CharSequence?
            }
        }
    }
}
