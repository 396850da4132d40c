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

    // The page's layout holder under the name the data version task reads.
    val includedLayout: Any?
        get() = detailHolder

    // region the settings page the home page's settings button opens (kind 15)
    /** The holder's page view: for kind 15 the settings page of the activity (settingView). */
    fun contentView(): android.view.View = (activity as com.galbefen.MainActivity).settingView.getView()

    companion object {
        /** Run on each open, before the view is shown: the settings page is drawn again with the current values. */
        @JvmStatic fun prepare(holder: ActivityHolder) = (holder.activity as com.galbefen.MainActivity).settingView.let {
            it.attach(holder)
            it.refresh()
        }
    }
    // endregion

    // region the settings pages the settings rows open and wire (SettingClickListener3)
    /**
     * Kind 14 (the route line setting page): the page's header; kind 15 (the settings page): the
     * page's layout holder (detailHolder, a DetailLayoutHolder), whose switches the rows set back.
     */
    var headerController: Any? = null
        get() = if (kind == 15) detailHolder else field

    /**
     * Kind 14: the route line page's views (BaseRequestHolder's slots): contentType the header's
     * container, queries the route line switch, heads the switch's row, method the disclaimer's web
     * view, body the page's content.
     */
    var baseRequestHolder: Any? = null

    /** Kind 14: the route line page's root, the view shown. */
    lateinit var rootView: android.view.View

    init {
        if (kind == 14) {
            val main = activity as com.galbefen.MainActivity
            val view = android.view.LayoutInflater.from(main).inflate(com.galbefen.R.layout.setting_route_line_view, null, false)
            baseRequestHolder = app.startup.BaseRequestHolder(
                view.findViewById<android.webkit.WebView>(com.galbefen.R.id.setting_route_line_web_view), null, null,
                view.findViewById<android.widget.Switch>(com.galbefen.R.id.setting_route_line_switch),
                view.findViewById<android.widget.LinearLayout>(com.galbefen.R.id.setting_route_line_switch_view),
                view.findViewById<android.widget.LinearLayout>(com.galbefen.R.id.setting_route_line_header_view),
                view.findViewById<android.widget.LinearLayout>(com.galbefen.R.id.setting_route_line_content_view), 14)
            headerController = app.ui4.HeaderController(main)
            rootView = view
        }
    }

    /**
     * The page takes the current theme and font size again (after a mode or font change): kind 14
     * its header's colours, label and font sizes; kind 15 the settings page.
     */
    fun applyLayoutStyles() {
        val main = activity as com.galbefen.MainActivity
        val header = headerController
        if (header is app.ui4.HeaderController) {
            header.applyBackgroundColors()
            header.setHeaderLabel(main.getString(com.galbefen.R.string.setting_route_line))
            header.applyFontSizes()
        } else {
            main.settingView.refresh()
        }
    }

    /** The settings page's rows are drawn again, so their labels read the new mode and voiceover state. */
    fun refreshVoiceoverLabels() = (activity as com.galbefen.MainActivity).settingView.refreshList()

    /**
     * The traffic news mode rows (HEADLINE, PREVIEW): each flips its own option,
     * Main.oblaLioHeadlineEnable or oblaLioPreviewEnable, and keeps it under the pref of that name.
     */
    fun setOblaLioMode(mode: String) {
        val main = activity as com.galbefen.MainActivity
        if (mode == "HEADLINE") {
            com.galbefen.Main.oblaLioHeadlineEnable = !com.galbefen.Main.oblaLioHeadlineEnable
            app.util2.UiHelper.setSharedPreferencesBoolean(main, "oblaLioHeadlineEnable", com.galbefen.Main.oblaLioHeadlineEnable)
        } else {
            com.galbefen.Main.oblaLioPreviewEnable = !com.galbefen.Main.oblaLioPreviewEnable
            app.util2.UiHelper.setSharedPreferencesBoolean(main, "oblaLioPreviewEnable", com.galbefen.Main.oblaLioPreviewEnable)
        }
    }
    // endregion
}
