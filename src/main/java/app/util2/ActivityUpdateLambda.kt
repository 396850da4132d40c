/*
 * Runs one of a fixed set of screen refresh routines on the host activity, chosen by an integer
 * index. Each routine from 0 to 27 first re-applies the current language through
 * AppUtils.applyLocale, then re-labels, re-colours or re-lays out one screen component. Index 28
 * instead returns the system notification service. Any other index registers a LayoutListener on
 * the window's root view, logs whether night mode is on or off, and clears
 * activity.nightModeChangePending. Several routines also refresh the route-detail or settings view
 * when the activity reports it as shown, so the panels stacked on that screen update with it.
 */
package app.util2

import com.galbefen.AppUtils
import android.app.NotificationManager
import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import app.binding.TaxiStandBinding
import app.meter.MeterRemark
import app.refresh.LayoutListener
import app.taxi.ui.TaxiStopAdapter
import app.ui2.TransportListAdapter
import app.ui4.HeaderController
import app.ui4.NewWebView
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import kotlin.jvm.internal.Ref

/**
 * The index is read only inside invoke, so one instance always runs the same branch. Refreshing
 * several screens needs one instance per index.
 */
class ActivityUpdateLambda(
    private val activity: MainActivity,
    private val index: Int // To determine which lambda to generate
) : () -> Any {

    /**
     * Returns Any rather than Unit so that the branch yielding a NotificationManager fits the same
     * function type. Every other branch returns Unit, so callers that want the service must cast
     * the result.
     */
    override fun invoke(): Any {
        when (index) {
            0 -> {
                // The locale is applied before any view is touched, so string lookups such as the
                // getString below resolve against Main.languageCode rather than the previous
                // configuration.
                AppUtils.applyLocale(activity, Main.languageCode)

                with(activity.getPoiCategoryView()) {
                    wayfinderPointOfInterestSearchHeaderController.apply {
                        // this@with is the category view, so its context supplies the header text
                        // after the locale change above.
                        setHeaderLabel(this@with.context.getString(R.string.way_finder_poi_category_header))
                        refreshLayout()
                    }
                    // The background colour is fetched again instead of kept, so it follows
                    // whatever AppUtils.getColorResource now returns for the current
                    // configuration.
                    poiCategoryBinding.root.setBackgroundColor(AppUtils.getColorResource(context, 3))
                }
            }
            1 -> {
                AppUtils.applyLocale(activity, Main.languageCode)
                activity.getJourneyPlannerView().refreshLayout()
            }
            2 -> {
                // After the locale is set, the bookmark web view is reached through a nullable
                // cast and safe call, so a missing web view skips the refresh instead of throwing.
                AppUtils.applyLocale(activity, Main.languageCode)
                (activity.getBookmarkController().webView as NewWebView?)?.refreshLayout()
            }
            3 -> {
                AppUtils.applyLocale(activity, Main.languageCode)
                with(activity.getInfoWebView()){
                    val vl = webView
                    // The info screen refreshes only when it already has a web view; otherwise the
                    // branch does nothing beyond the locale change.
                    if(vl != null)
                        webView.refreshLayout()
                }
            }
            4 -> {
                AppUtils.applyLocale(activity, Main.languageCode)
                activity.getHomeView().refreshLayout()
            }
            5 -> {
                AppUtils.applyLocale(activity, Main.languageCode)
                with(activity.getWebViewController()) {
                    val vl = webView
                    // As with the info screen, a controller without a web view is left untouched.
                    if(vl != null)
                        webView.refreshLayout()
                }
            }
            6 -> {
                AppUtils.applyLocale(activity, Main.languageCode)
                with(activity.getCarParkWebController()) {
                    val vl = webView
                    // The car park controller follows the same null-guarded pattern.
                    if(vl != null)
                        webView.refreshLayout()
                }
            }
            7 -> {
                // The news web view, and the notice one in the next case, are optional, and the
                // safe cast leaves them alone when absent.
                AppUtils.applyLocale(activity, Main.languageCode)
                (activity.getNewsView().webView as NewWebView?)?.refreshLayout()
            }
            8 -> {
                AppUtils.applyLocale(activity, Main.languageCode)
                (activity.getNoticeView().webView as NewWebView?)?.refreshLayout()
            }
            9 -> {
                AppUtils.applyLocale(activity, Main.languageCode)
                val transportListView = activity.getTransportListView()
                // Labels are rebuilt before colours. Then the header and the list adapter redraw
                // so list rows pick up both the new text and the new palette. Either may be null
                // and is then skipped.
                transportListView.updateLabels()
                transportListView.applyColors()
                (transportListView.headerController as HeaderController?)?.refreshLayout()
                (transportListView.listAdapter as TransportListAdapter?)?.notifyDataSetChanged()
            }
            10 -> {
                AppUtils.applyLocale(activity, Main.languageCode)
                activity.getRouteDetailView().refreshLayout()
            }
            11 -> {
                AppUtils.applyLocale(activity, Main.languageCode)
                // Refreshes the point-to-point search screen in layers. First come its own labels,
                // colours and icons, then its header, then the inner content view and every walk
                // and leg adapter that has been set.
                activity.getRouteSearchP2PView().run {
                    updateLabels()
                    applyColors()
                    applyIcons()
                    headerController.refreshLayout()
                    routeSearchP2PContentView.run {
                        updateLabels()
                        applyColors()
                        // Any adapter that is not set is null, and the safe call skips it.
                        walk1RouteAdapter?.notifyDataSetChanged()
                        walk2RouteAdapter?.notifyDataSetChanged()
                        walk3RouteAdapter?.notifyDataSetChanged()
                        walkDestRouteAdapter?.notifyDataSetChanged()
                        leg1ShrinkAdapter?.let {
                            // Each leg adapter logs its item count before notifying. The debug log
                            // then shows how many rows each leg redrew, for example
                            // "leg1ShrinkAdapter | 3" for a three-row leg.
                            AppUtils.logDebug("[night mode] leg1ShrinkAdapter | " + it.items.size)
                            it.notifyDataSetChanged()
                        }
                        leg1ExpandAdapter?.let {
                            AppUtils.logDebug("[night mode] leg1ExpandAdapter | " + it.items.size)
                            it.notifyDataSetChanged()
                        }
                        leg2ShrinkAdapter?.let {
                            AppUtils.logDebug("[night mode] leg2ShrinkAdapter | " + it.items.size)
                            it.notifyDataSetChanged()
                        }
                        leg2ExpandAdapter?.let {
                            AppUtils.logDebug("[night mode] leg2ExpandAdapter | " + it.items.size)
                            it.notifyDataSetChanged()
                        }
                        leg3ShrinkAdapter?.let {
                            AppUtils.logDebug("[night mode] leg3ShrinkAdapter | " + it.items.size)
                            it.notifyDataSetChanged()
                        }
                        leg3ExpandAdapter?.let {
                            AppUtils.logDebug("[night mode] leg3ExpandAdapter | " + it.items.size)
                            it.notifyDataSetChanged()
                        }
                        // When the route detail is shown over this screen, it is redrawn too so
                        // its colours and labels match.
                        if (activity.isRouteDetailShown()) activity.getRouteDetailView().refreshLayout()
                    }
                    if (activity.isRouteDetailShown()) activity.getRouteDetailView().refreshLayout()
                }
            }
            12 -> {
                AppUtils.applyLocale(activity, Main.languageCode)
                activity.getSettingsView().refreshLayout()
            }
            13 -> {
                AppUtils.applyLocale(activity, Main.languageCode)
                // The meter header is cast to HeaderController without a null check, so this
                // branch requires that the meter view has already built it, or the cast throws.
                activity.getMeterView().apply {
                    (newHeaderView as HeaderController).refreshLayout()
                    applyColors()
                    // The remark is rebound only when one exists. ohNight is cast to String
                    // unchecked, so it must be set whenever ohNightRemark is.
                    with(ohNightRemark as MeterRemark?){
                        if(this != null){
                            bindRoutes(ohNight as String, this@with)
                        }
                    }
                    // The view's context is cast back to MainActivity to reach the meter
                    // controller. The meter panel is refreshed only while a meter dialog fragment
                    // exists.
                    with(context as MainActivity){
                        if (meterDialogFragment != null) {
                            (this).getMeterController().meterPanel.refreshLayout()
                        }
                    }
                }
            }
            14 -> {
                AppUtils.applyLocale(activity, Main.languageCode)
                // The traffic manager's layout refreshes first, then the colours, then the data
                // store adapter if present, so its rows redraw with the new colours.
                activity.getTrafficView().run {
                    trafficManager.refreshLayout()
                    applyTrafficColors()
                    dataStore?.notifyDataSetChanged()
                    if (activity.isRouteDetailShown()) {
                        activity.getRouteDetailView().refreshLayout()
                    }
                }
            }
            15 -> {
                AppUtils.applyLocale(activity, Main.languageCode)
                // The title and background are updated before the CCTV adapter is notified. The
                // route detail is refreshed only while it is shown.
                activity.getRouteCctvView().run {
                    updateTitle()
                    applyBackgroundTheme()
                    if (activity.isRouteDetailShown()) {
                        activity.getRouteDetailView().refreshLayout()
                    }
                    routeCctvAdapter?.notifyDataSetChanged()
                }
            }
            16 -> {
                AppUtils.applyLocale(activity, Main.languageCode)
                activity.getRouteCctvListView().refreshLayout()
            }

            17 -> {
                AppUtils.applyLocale(activity, Main.languageCode)
                // The arrival view stops its auto-refresh before recolouring, and nothing in this
                // branch restarts it.
                activity.getArrivalView().run {
                    stopAutoRefresh()
                    applyThemeColors()
                }
            }
            18 -> {
                AppUtils.applyLocale(activity, Main.languageCode)
                activity.getAnnouncementView().refreshLayout()
            }
            19 -> {
                AppUtils.applyLocale(activity, Main.languageCode)
                // The map receives the language code explicitly. The header, labels and colours
                // update before the view holder content, and the map layout is refreshed last.
                activity.getTaxiStandView().run {
                    headerView.refreshLayout()
                    map.updateLanguage(Main.languageCode)
                    updateLabels()
                    applyColors()
                    // The binding must be a TaxiStandBinding or the cast throws. A null stop
                    // adapter is skipped.
                    viewHolder.run {
                        refreshContent()
                        ((binding as TaxiStandBinding).body as LinearLayout).setBackgroundColor(AppUtils.getColorResource(context as MainActivity, 3))
                        (adapter as TaxiStopAdapter?)?.notifyDataSetChanged()
                    }
                    map.refreshLayout()
                }
            }
            20 -> {
                AppUtils.applyLocale(activity, Main.languageCode)
                activity.getFontSettingView().run {
                    setupTitle()
                    applyColors()
                    // The settings view underneath is refreshed only while the activity reports it
                    // shown.
                    if (activity.isSettingsShown()) activity.getSettingsView().refreshLayout()
                }
            }
            21 -> {
                AppUtils.applyLocale(activity, Main.languageCode)
                // After the controller's own update, the main layout's tertiary section is
                // recoloured with colour 3 from AppUtils. The cast requires that section to be a
                // LinearLayout.
                activity.getScreenController().run {
                    v()
                    (mainLayout.tertiary as LinearLayout).setBackgroundColor(
                        AppUtils.getColorResource(b as MainActivity, 3)
                    )
                }
            }
            22 -> {
                AppUtils.applyLocale(activity, Main.languageCode)
                activity.getSpeakerView().run {
                    updateSpeakerTint()
                    applyBackgroundColor()
                }
            }
            23 -> {
                AppUtils.applyLocale(activity, Main.languageCode)
                // Only the header of the map location view is refreshed; its other content is left
                // as it is.
                activity.mapLocationView.newHeaderView.refreshLayout()
            }
            24 -> {
                AppUtils.applyLocale(activity, Main.languageCode)
                // Labels and styles are set first, then the settings view is redrawn if visible so
                // its summary matches the language screen.
                activity.getSettingLangView().run {
                    setupLabels()
                    updateStyles()
                    if (activity.isSettingsShown()) {
                        activity.getSettingsView().refreshLayout()
                    }
                }
            }
            25 -> {
                AppUtils.applyLocale(activity, Main.languageCode)
                activity.getSettingSpeakView().run {
                    updateLabels()
                    applyStyles()
                    if (activity.isSettingsShown()) {
                        activity.getSettingsView().refreshLayout()
                    }
                }
            }
            26 -> {
                AppUtils.applyLocale(activity, Main.languageCode)
                activity.getSettingsVoiceoverView().run {
                    applyLabels()
                    applyIcons()
                    // This view's context is used directly as the activity for the shown check and
                    // the settings refresh, instead of the captured activity.
                    if (context.isSettingsShown()) {
                        context.getSettingsView().refreshLayout()
                    }
                }
            }
            27 -> {
                AppUtils.applyLocale(activity, Main.languageCode)
                // Labels and colours are set before the settings view is redrawn.
                activity.getFeedbackView().run {
                    setLabels()
                    applyColors()
                    activity.getSettingsView().refreshLayout()
                    if (activity.isSettingsShown()) {
                        activity.getSettingsView().refreshLayout()
                    }
                }
            }
            28 -> {
                // Returns early with the notification manager, without applying the locale or
                // touching any view.
                return activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }
            else -> {
                // The root view's size at this moment is captured so LayoutListener can compare
                // later layouts against it.
                val rootView: View = activity.window.decorView.rootView
                val initialHeight = rootView.height
                val initialWidth = rootView.width
                // The listener gets a reference to itself
                val listenerRef = Ref.ObjectRef<ViewTreeObserver.OnGlobalLayoutListener>()
                // The holder must hold the listener before registration, so the object added to
                // the observer is the same one the listener can reach through its ref.
                listenerRef.element = LayoutListener(rootView, initialHeight, initialWidth, listenerRef)
                rootView.viewTreeObserver.addOnGlobalLayoutListener(listenerRef.element)
                // Masking uiMode keeps only the night bits. For example, 0x21 (night yes with
                // normal type) and 0x30 gives 0x20, which is UI_MODE_NIGHT_YES.
                val currentNightMode: Int =
                    activity.resources.getConfiguration().uiMode and Configuration.UI_MODE_NIGHT_MASK
                // UI_MODE_NIGHT_UNDEFINED matches neither branch and logs nothing.
                when (currentNightMode) {
                    Configuration.UI_MODE_NIGHT_NO -> {
                        activity.logEvent("nightModeReceiver_off")
                    }

                    Configuration.UI_MODE_NIGHT_YES -> {
                        activity.logEvent("nightModeReceiver_on")
                    }
                }
                // The pending flag is cleared whichever mode was found, including undefined.
                activity.nightModeChangePending = false
            }

        }
        // Every branch except index 28 reaches this return.
        return Unit
    }
}
