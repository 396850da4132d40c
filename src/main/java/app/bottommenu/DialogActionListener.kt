package app.bottommenu

import android.view.View

/**
 * Click listener used by [LrtEtaView].
 *
 * - mode == 0 → go back to the previous screen.
 * - mode != 0 → show the last update time, hand the cached data to the activity
 *   and then call [LrtEtaView.fetchEta] to reload data.
 */
class DialogActionListener(
    val owner: LrtEtaView,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                owner.context.goBack()
            }
            else -> {
                // The cache is handed to the activity before fetchEta starts the reload, so the
                // activity gets the data held before refreshing.
                owner.showLastUpdateTime()
                owner.context.updateCache(owner.cache)
                owner.fetchEta()
            }
        }
    }
}
