package app.screens

/**
 * Holder of a settings screen: the activity it is shown in and, for a detail screen, the holder of
 * its layout (a DetailLayoutHolder) that scrolling reads.
 */
class ActivityHolder(@JvmField val activity: Any?, @JvmField val kind: Int) {
    @JvmField
    var detailHolder: Any? = null
}
