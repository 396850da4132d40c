package app.screens

/**
 * Holder of a page shown in the main activity (kind tells which page: 14 the route line setting,
 * 15 a home page): the activity it is shown in, also read as its host, and for a detail page the
 * holder of its layout (a DetailLayoutHolder) that scrolling reads.
 */
class ActivityHolder(@JvmField val activity: Any?, @JvmField val kind: Int) {
    @JvmField
    var detailHolder: Any? = null

    val host: Any?
        get() = activity

    // g4: the page's layout holder under the name the data version task reads.
    val includedLayout: Any?
        get() = detailHolder

    // region h8: the settings page the home page's settings button opens (kind 15)
    /** The holder's page view: for kind 15 the settings page of the activity (settingView). */
    fun contentView(): android.view.View = (activity as com.galbefen.MainActivity).settingView.getView()

    companion object {
        /** Run on each open, before the view is shown: the settings page is drawn again with the current values. */
        @JvmStatic fun prepare(holder: ActivityHolder) = (holder.activity as com.galbefen.MainActivity).settingView.refresh()
    }
    // endregion
}
