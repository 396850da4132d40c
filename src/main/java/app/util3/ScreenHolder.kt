// The fragment store, action mode and emoji roles read the libraries' package-private state (by reflection, or through the library's public readers of the same fields).
@file:Suppress("EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package app.util3

import androidx.appcompat.view.SupportActionModeWrapper as ActionModeWrapper
import androidx.appcompat.view.ActionMode as CompatActionMode
import com.google.firebase.crashlytics.internal.analytics.CrashlyticsOriginAnalyticsEventLogger as AnalyticsTracker
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.impl.WorkDatabase_Impl
import app.binding.BottomFilterDialogBinding
import app.binding.LayoutBinder
import app.binding.SettingsLayoutHolder
import callbacks.HandlerCallback
import androidx.core.util.Preconditions
import com.google.android.gms.internal.measurement.zzw
import com.google.android.gms.internal.measurement.zzj
import com.google.android.gms.internal.measurement.zzlg
import com.google.android.material.textfield.DetachListener
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.model2.ConfigValue
import com.google.android.gms.internal.measurement.zzi as StatementConverter
import androidx.room.RoomDatabase as Database
import androidx.work.impl.model.WorkGenerationalId as WorkId
import androidx.room.RoomSQLiteQuery
import emoji.EmojiEntry
import emoji.EmojiNode
import com.google.android.gms.internal.measurement.zzg as CyclingController
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventReceiver as DispatchAdapter
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger as DisplayUtils
import com.google.android.gms.internal.measurement.zzaw as Evaluator
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import com.google.firebase.crashlytics.internal.Logger as CrashLogger
import androidx.collection.SimpleArrayMap as SimpleMap
import androidx.appcompat.view.menu.MenuItemWrapperICS as MenuItemWrapper
import androidx.appcompat.view.menu.MenuBuilder as MenuModel
import androidx.appcompat.view.menu.MenuWrapperICS as MenuWrapper
import androidx.core.internal.view.SupportMenuItem as CompatMenuItem
import androidx.emoji2.text.flatbuffer.MetadataList as MetadataTable
import androidx.core.util.Pools.SimplePool as ObjectPool
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.OperatingSystem as OperatingSystemInfo
import com.google.android.gms.internal.measurement.zzh as ScopeChecks
import snackbar.ManagerCallback
import snackbar.TimeoutRecord
import app.util2.Helpers
import app.util2.UiHelper
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.work.impl.model.SystemIdInfo as ResultHolder
import com.google.firebase.crashlytics.internal.stacktrace.StackTraceTrimmingStrategy as StackTraceTrimmer
import util.ViewFinder
import app.ui4.NewWebView
import app.ui4.HeaderController
import app.recycler.RecyclerViewUtils

// Shared holder: what owner, primary, secondary and tertiary hold depends on kind.
class ScreenHolder : DispatchAdapter, DisplayUtils {
    val kind: Int
    /**
     * Set once by every constructor and never changed. It decides what the four untyped slots
     * below hold and which branch getMainLayout takes. The slots are read back with unchecked
     * casts, so a method called on a holder of the wrong kind fails with a ClassCastException or
     * NullPointerException.
     */
    var owner: Any? = null
    var primary: Any? = null
    var secondary: Any? = null
    var tertiary: Any? = null

    /**
     * Used by the three inflate factories with kinds 7, 6 and 5, and stores the views in the order
     * they are passed. That order is not always root first: inflateExpandView passes its image
     * view as owner and its FrameLayout root as tertiary.
     */
    constructor(view: View, view1: View, view2: View, view3: View, kind: Int) {
        this.kind = kind
        this.owner = view
        this.primary = view1
        this.secondary = view2
        this.tertiary = view3
    }

    /**
     * Sets only the kind and leaves all four slots null, so they must be assigned afterwards.
     * buildInfo, for one, throws unless each slot has been filled.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Kind 9 stores the activity and the view tag later handed to setupWebView by
     * bindRoadTunnelView, which also fills primary and secondary. Kind 15 builds the notification
     * settings screen at once. Any other kind stores the activity and a different view tag.
     */
    constructor(context: MainActivity, kind: Int) {
        this.kind = kind
        when (kind) {
            9 -> {
                this.owner = context
                val density = context.resources.displayMetrics.density
                this.tertiary = "RoadTunnelView"
            }
            15 -> {
                this.owner = context
                // The inflated root and all its children come from the settings layout. Any id
                // below that is missing aborts this constructor, so no holder ever exists with a
                // partially bound screen.
                val view = app.text.SharedHelpers.inflateLayout(context, "from(context)", R.layout.setting_notification_view, null, false)
                // Same failure as a generated view binding when a child view is absent
                fun missingView(id: Int): Nothing =
                    throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))
                // Every child lookup goes through here, so a missing view fails right here, naming
                // the resource, rather than later at first use.
                fun requireView(id: Int): View = ViewFinder.findChildViewById(view, id) ?: missingView(id)
                // The looked-up view is discarded. Because the lookup still runs, the layout must
                // still contain this id.
                requireView(R.id.setting_font_img) as ImageView
                val headerView = requireView(R.id.setting_notification_header_view) as LinearLayout
                val heavyTrafficSwitch = requireView(R.id.setting_notification_heavy_traffic_switch) as Switch
                val heavyTrafficSwitchLabel = requireView(R.id.setting_notification_heavy_traffic_switch_label) as TextView
                val heavyTrafficSwitchView = requireView(R.id.setting_notification_heavy_traffic_switch_view) as LinearLayout
                val myNewsSwitch = requireView(R.id.setting_notification_my_news_switch) as Switch
                val myNewsSwitchLabel0 = requireView(R.id.setting_notification_my_news_switch_label0) as TextView
                val myNewsSwitchLabel1 = requireView(R.id.setting_notification_my_news_switch_label1) as TextView
                val myNewsView = requireView(R.id.setting_notification_my_news_view) as LinearLayout
                val otherNewsSwitch = requireView(R.id.setting_notification_other_news_switch) as Switch
                val otherNewsSwitchLabel = requireView(R.id.setting_notification_other_news_switch_label) as TextView
                val otherNewsSwitchView = requireView(R.id.setting_notification_other_news_switch_view) as LinearLayout
                val publicTransportSwitch = requireView(R.id.setting_notification_public_transport_switch) as Switch
                val publicTransportSwitchLabel = requireView(R.id.setting_notification_public_transport_switch_label) as TextView
                val publicTransportSwitchView = requireView(R.id.setting_notification_public_transport_switch_view) as LinearLayout
                val railwayIncidentSwitch = requireView(R.id.setting_notification_railway_incident_switch) as Switch
                val railwayIncidentSwitchLabel = requireView(R.id.setting_notification_railway_incident_switch_label) as TextView
                val railwayIncidentSwitchView = requireView(R.id.setting_notification_railway_incident_switch_view) as LinearLayout
                val roadArrangement = requireView(R.id.setting_notification_road_arrangement) as TextView
                val roadArrangementLabel = requireView(R.id.setting_notification_road_arrangement_label) as TextView
                val roadArrangementSwitch = requireView(R.id.setting_notification_road_arrangement_switch) as Switch
                val roadArrangementView = requireView(R.id.setting_notification_road_arrangement_view) as LinearLayout
                val roadIncidentSwitch = requireView(R.id.setting_notification_road_incident_switch) as Switch
                val roadIncidentSwitchLabel = requireView(R.id.setting_notification_road_incident_switch_label) as TextView
                val roadIncidentSwitchView = requireView(R.id.setting_notification_road_incident_switch_view) as LinearLayout
                val roadworksNewsLabel = requireView(R.id.setting_notification_roadworks_news_label) as TextView
                val roadworksNewsSwitch = requireView(R.id.setting_notification_roadworks_news_switch) as Switch
                val roadworksNewsView = requireView(R.id.setting_notification_roadworks_news_view) as LinearLayout
                val roadworksNote = requireView(R.id.setting_notification_roadworks_note) as TextView
                val silentCurrLabel = requireView(R.id.setting_notification_silent_curr_label) as TextView
                val silentLabel = requireView(R.id.setting_notification_silent_label) as TextView
                val silentNote = requireView(R.id.setting_notification_silent_note) as TextView
                val silentView = requireView(R.id.setting_notification_silent_view) as LinearLayout
                val specialNewsLabel = requireView(R.id.setting_notification_special_news_label) as TextView
                val specialNewsNote = requireView(R.id.setting_notification_special_news_note) as TextView
                val notificationSwitch = requireView(R.id.setting_notification_switch) as Switch
                val switchLabel = requireView(R.id.setting_notification_switch_label) as TextView
                val switchView = requireView(R.id.setting_notification_switch_view) as LinearLayout
                val tdSwitch = requireView(R.id.setting_notification_td_switch) as Switch
                val tdSwitchLabel = requireView(R.id.setting_notification_td_switch_label) as TextView
                val tdSwitchView = requireView(R.id.setting_notification_td_switch_view) as LinearLayout
                val trafficArrangement = requireView(R.id.setting_notification_traffic_arrangement) as TextView
                val trafficArrangementLabel = requireView(R.id.setting_notification_traffic_arrangement_label) as TextView
                val trafficArrangementNote = requireView(R.id.setting_notification_traffic_arrangement_note) as TextView
                val trafficArrangementSwitch = requireView(R.id.setting_notification_traffic_arrangement_switch) as Switch
                val trafficArrangementView = requireView(R.id.setting_notification_traffic_arrangement_view) as LinearLayout
                // This is the inflated root itself rather than a child lookup. It throws
                // ClassCastException if the layout's root is not a LinearLayout.
                val rootLayout = view as LinearLayout
                val weatherSwitch = requireView(R.id.setting_notification_weather_switch) as Switch
                val weatherSwitchLabel = requireView(R.id.setting_notification_weather_switch_label) as TextView
                val weatherSwitchView = requireView(R.id.setting_notification_weather_switch_view) as LinearLayout
                // All arguments are positional and many share a type (Switch, TextView,
                // LinearLayout). Swapping two of them still compiles but binds the wrong view, so
                // this order must track the holder's constructor parameters exactly.
                this.primary = SettingsLayoutHolder(
                    headerView, heavyTrafficSwitch, heavyTrafficSwitchLabel, heavyTrafficSwitchView, myNewsSwitch,
                    myNewsSwitchLabel0, myNewsSwitchLabel1, myNewsView, otherNewsSwitch, otherNewsSwitchLabel,
                    otherNewsSwitchView, publicTransportSwitch, publicTransportSwitchLabel, publicTransportSwitchView,
                    railwayIncidentSwitch, railwayIncidentSwitchLabel, railwayIncidentSwitchView, roadArrangement,
                    roadArrangementLabel, roadArrangementSwitch, roadArrangementView, roadIncidentSwitch,
                    roadIncidentSwitchLabel, roadIncidentSwitchView, roadworksNewsLabel, roadworksNewsSwitch,
                    roadworksNewsView, roadworksNote, silentCurrLabel, silentLabel, silentNote, silentView,
                    specialNewsLabel, specialNewsNote, notificationSwitch, switchLabel, switchView, tdSwitch,
                    tdSwitchLabel, tdSwitchView, trafficArrangement, trafficArrangementLabel, trafficArrangementNote,
                    trafficArrangementSwitch, trafficArrangementView, rootLayout, weatherSwitch, weatherSwitchLabel,
                    weatherSwitchView
                )
                // The tag that getTag returns for this kind.
                this.secondary = ""
                // Refreshed by bindNotificationLabels before the labels are filled.
                this.tertiary = HeaderController(context)
            }
            else -> {
                this.owner = context
                val density = context.resources.displayMetrics.density
                this.tertiary = "QueueTicketingSystemView"
            }
        }
    }

    /**
     * Kind 13 turns a throwable into a chain of holders. owner is the localized message (it may be
     * null), primary is the class name, secondary is the trimmed stack and tertiary is the holder
     * for the cause. For example, an IOException caused by a NullPointerException yields two
     * holders, and the inner one's tertiary is null.
     */
    constructor(e: Throwable, trimmer: StackTraceTrimmer) {
        this.kind = 13
        this.owner = e.localizedMessage
        this.primary = e.javaClass.name
        this.secondary = trimmer.getTrimmedStackTrace(e.stackTrace)
        val cause = e.cause
        // Recursion stops at the first throwable whose cause is null.
        this.tertiary = if (cause != null) ScreenHolder(cause, trimmer) else null
    }

    /**
     * Kind 0 wraps the work database. insertSystemIdInfo uses primary as the insert helper, and
     * queryWorkSpec uses owner directly for its read.
     */
    constructor(database: WorkDatabase_Impl) {
        this.kind = 0
        this.owner = database
        this.primary = BaseModule(database, 2)
        this.secondary = StatementHolder(database, 0)
        this.tertiary = StatementHolder(database, 1)
    }

    /**
     * Builds the holders that need no outside input. Kind 2 is the rule runtime used by runRules,
     * kind 3 the dependency graph used by topologicalVisit, and kind 14 the timed-callback
     * manager. Every other kind is the fragment store: the added-fragment list, the active map
     * keyed by the fragment's who string, and a second map.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            2 -> {
                // runRules later passes statement values to this evaluator.
                val evaluator = Evaluator()
                this.owner = evaluator
                // The scope is created with no parent. runRules passes it to ScopeChecks.zzn
                // before each statement.
                val scope = CyclingController(null, evaluator)
                this.secondary = scope
                this.primary = scope.zzc()
                val registry = zzj()
                this.tertiary = registry
                // Registrations happen before the holder is returned, so rules run later can find
                // "require", "internal.platform" and "runtime.counter". The counter starts at 0.0.
                scope.zze("require", zzw(registry))
                registry.zza("internal.platform") { com.google.android.gms.internal.measurement.zzy() }
                scope.zze("runtime.counter", com.google.android.gms.internal.measurement.zzah(0.0))
            }
            3 -> {
                // The pool keeps at most 10 lists. primary maps each node to its list of
                // dependencies, which topologicalVisit walks.
                this.owner = ObjectPool<ArrayList<Any?>>(10)
                this.primary = SimpleMap<Any?, Any?>(0)
                this.secondary = ArrayList<Any?>()
                this.tertiary = HashSet<Any?>()
            }
            14 -> {
                // A plain object used only as the monitor for cancelCallback and resumeCallback.
                // secondary later holds the current timeout record and tertiary the queued one.
                this.owner = Any()
                // Bound to the main looper, so each delayed timeout message is handled on the main
                // thread by the HandlerCallback built with this holder.
                this.primary = Handler(Looper.getMainLooper(), HandlerCallback(3, this))
            }
            else -> {
                this.owner = ArrayList<Fragment>()
                this.primary = HashMap<String, Any?>()
                this.secondary = HashMap<Any?, Any?>()
            }
        }
    }

    /**
     * Kind 10. secondary is a private monitor that serializes logEvent calls. primary is the unit
     * applied to the 500 wait in logEvent, and tertiary holds the latch only while a wait is in
     * progress.
     */
    constructor(tracker: AnalyticsTracker, timeUnit: TimeUnit) {
        this.kind = 10
        this.secondary = Any()
        this.owner = tracker
        this.primary = timeUnit
    }

    /**
     * Kind 16 builds the emoji lookup data from the metadata table. For each entry it writes the
     * entry's codepoint into primary and files the entry in the EmojiNode tree in secondary.
     */
    constructor(typeface: Typeface, table: MetadataTable) {
        this.kind = 16
        this.tertiary = typeface
        this.owner = table
        this.secondary = EmojiNode(1024)
        // Length of the metadata list vector stored at field offset 6. A zero field offset means
        // the field is absent, so the count is 0. The array is then empty and the loop below never
        // runs. (The table's offset/buffer members are protected in the library: its public
        // listLength() reads that same field.)
        val charCount = table.listLength()
        // Two chars per entry, since one codepoint can need a surrogate pair. For example, 3
        // entries give 6 chars, and entry i starts at index 2*i.
        this.primary = CharArray(charCount * 2)
        // Reads the same length again, so the loop bound equals the half-size of the char array
        // and the index i*2 below always stays in range.
        val entryCount = table.listLength()
        for (i in 0 until entryCount) {
            // Entries are built from this holder during construction. owner, tertiary, secondary
            // and primary are all assigned before the first entry is made.
            val entry = EmojiEntry(this, i)
            val row = entry.getItem()
            // An entry with no codepoint field writes codepoint 0 (the item's public id() reads field offset 4).
            val codepoint = row.id()
            // Writes one char for a Basic Multilingual Plane codepoint and leaves the second slot
            // at its default of zero. A supplementary codepoint fills both slots.
            Character.toChars(codepoint, this.primary as CharArray, i * 2)
            // A length of 0 or less throws IllegalArgumentException with this message. This keeps
            // the end index passed to put at 0 or more.
            Preconditions.checkArgument(entry.getCodepointsLength() > 0, "invalid metadata codepoint length")
            (this.secondary as EmojiNode).put(entry, 0, entry.getCodepointsLength() - 1)
        }
    }

    /**
     * Kind 11 adapts support-library action modes to a framework ActionMode.Callback. secondary
     * caches one wrapper per action mode, and tertiary caches one framework Menu per MenuBuilder.
     */
    constructor(context: Context, callback: ActionMode.Callback) {
        this.kind = 11
        this.primary = context
        this.owner = callback
        this.secondary = ArrayList<ActionModeWrapper?>()
        this.tertiary = SimpleMap<MenuModel, Menu>(0)
    }

    /**
     * Only the "_ae" event releases a waiting logEvent call. Other event names are ignored, and
     * when no wait is in progress the latch is null and the method returns at once.
     */
    override fun onEvent(s1: String, bundle: Bundle) {
        val countDownLatch = this.tertiary as CountDownLatch? ?: return
        if ("_ae".equals(s1)) {
            countDownLatch.countDown()
        }
    }

    /**
     * Logs the event through the tracker and then blocks until onEvent reports "_ae" or the
     * timeout passes. Both outcomes, and an interruption, end by clearing the latch. The monitor
     * makes concurrent callers take turns, so each one has its own latch.
     */
    override fun logEvent(name: String, bundle: Bundle?) {
        synchronized(this.secondary!!) {
            CrashLogger.getLogger().d("Logging event _ae to Firebase Analytics with params $bundle")
            // The latch exists before the tracker is called, so a callback that arrives during or
            // right after logEvent still finds it and counts it down.
            this.tertiary = CountDownLatch(1)
            (this.owner as AnalyticsTracker).logEvent(name, bundle)
            CrashLogger.getLogger().d("Awaiting app exception callback from Analytics...")
            try {
                // await returns true when the count reached zero in time. With
                // TimeUnit.MILLISECONDS this blocks for at most half a second.
                if ((this.tertiary as CountDownLatch).await(500, this.primary as TimeUnit)) {
                    CrashLogger.getLogger().d("App exception callback received from Analytics listener.")
                } else {
                    CrashLogger.getLogger().w("Timeout exceeded while awaiting app exception callback from Analytics listener.", null)
                }
            } catch (e: InterruptedException) {
                Log.e("FirebaseCrashlytics", "Interrupted while awaiting app exception callback from Analytics listener.", null)
            }
            // Cleared so that later onEvent calls return early instead of counting down a stale
            // latch.
            this.tertiary = null
        }
    }

    companion object {
        /**
         * The shared kind-14 holder, created on first use by getInstance.
         */
        @JvmField
        var instance: ScreenHolder? = null

        /**
         * Inflates the error screen with no parent. The root must be a ScrollView and the three
         * text views must exist, otherwise this throws ClassCastException or NullPointerException.
         * The result is a kind 7 holder with the root as owner and the three texts in the order
         * en, sc, tc.
         */
        @JvmStatic
        fun inflateErrorView(layoutInflater: LayoutInflater): ScreenHolder {
            val inflate = layoutInflater.inflate(R.layout.root_error_view, null, false)
            val scrollView = inflate as ScrollView
            var id = R.id.splash_error_view_web_en
            var textView: TextView = ViewFinder.findChildViewById(inflate, id) as TextView? ?: throw NullPointerException("Missing required view with ID: ".plus(inflate.resources.getResourceName(id)))
            id = R.id.splash_error_view_web_sc
            var textView2: TextView = ViewFinder.findChildViewById(inflate, id) as TextView? ?: throw NullPointerException("Missing required view with ID: ".plus(inflate.resources.getResourceName(id)))
            id = R.id.splash_error_view_web_tc
            val textView3: TextView = ViewFinder.findChildViewById(inflate, id) as TextView? ?: throw NullPointerException("Missing required view with ID: ".plus(inflate.resources.getResourceName(id)))
            return ScreenHolder(scrollView, textView, textView2, textView3, 7)
        }

        /**
         * Builds a kind 6 holder. The image view goes in owner, the two layouts in primary and
         * secondary, and the FrameLayout root in tertiary.
         */
        @JvmStatic
        fun inflateExpandView(layoutInflater: LayoutInflater): ScreenHolder {
            val inflate = layoutInflater.inflate(R.layout.new_expand_view, null, false)
            var id = R.id.expand_view_top_menu_img
            var imageView: ImageView = ViewFinder.findChildViewById(inflate, id) as ImageView? ?: throw NullPointerException("Missing required view with ID: ".plus(inflate.resources.getResourceName(id)))
            id = R.id.expand_view_top_menu_view
            var linearLayout2: LinearLayout = ViewFinder.findChildViewById(inflate, id) as LinearLayout? ?: throw NullPointerException("Missing required view with ID: ".plus(inflate.resources.getResourceName(id)))
            id = R.id.new_expand_line_view
            val linearLayout3: LinearLayout = ViewFinder.findChildViewById(inflate, id) as LinearLayout? ?: throw NullPointerException("Missing required view with ID: ".plus(inflate.resources.getResourceName(id)))
            return ScreenHolder(imageView, linearLayout2, linearLayout3, inflate as FrameLayout, 6)
        }

        /**
         * Builds a kind 5 holder with the LinearLayout root as owner, followed by the scroll view,
         * the refresh layout and the tab layout.
         */
        @JvmStatic
        fun inflateLiveTrafficView(layoutInflater: LayoutInflater): ScreenHolder {
            val inflate = layoutInflater.inflate(R.layout.live_traffic_conditions_content_container_view, null, false)
            val linearLayout = inflate as LinearLayout
            var id = R.id.live_traffic_conditions_content_main_view
            var scrollView: ScrollView = ViewFinder.findChildViewById(inflate, id) as ScrollView? ?: throw NullPointerException("Missing required view with ID: ".plus(inflate.resources.getResourceName(id)))
            id = R.id.live_traffic_conditions_content_refresh_view
            var swipeRefreshLayout: SwipeRefreshLayout = ViewFinder.findChildViewById(inflate, id) as SwipeRefreshLayout? ?: throw NullPointerException("Missing required view with ID: ".plus(inflate.resources.getResourceName(id)))
            id = R.id.live_traffic_conditions_content_tab_view
            val linearLayout2: LinearLayout = ViewFinder.findChildViewById(inflate, id) as LinearLayout? ?: throw NullPointerException("Missing required view with ID: ".plus(inflate.resources.getResourceName(id)))
            return ScreenHolder(linearLayout, scrollView, swipeRefreshLayout, linearLayout2, 5)
        }

        /**
         * The first call creates a kind-14 holder and stores it in instance. Every later call
         * returns that same object.
         */
        @JvmStatic
        fun getInstance(): ScreenHolder {
            if (instance == null) {
                instance = ScreenHolder(14)
            }
            return instance!!
        }

        /**
         * Needs a kind 9 holder built by the MainActivity constructor, so owner is the activity
         * and tertiary the view tag. It fills primary with the inflated root binding and secondary
         * with the web view, then loads the toll-rate page into it and attaches a detach listener
         * to the root.
         */
        @JvmStatic
        fun bindRoadTunnelView(holder: ScreenHolder, fromView: String) {
            val mainActivity = holder.owner as MainActivity
            val inflate = app.text.SharedHelpers.inflateLayout(mainActivity, "from(context)", R.layout.road_tunnel_view, null, false)
                ?: throw NullPointerException("rootView")
            val linearLayout = inflate as LinearLayout
            holder.primary = BottomFilterDialogBinding(linearLayout)
            UiHelper.applyLanguage(mainActivity, Main.language)
            // Maps the app language to a path segment. "EN" gives "en", "SC" gives "sc", and any
            // other value, including "TC", gives "tc".
            val str2 = if ((Main.language == "EN")) "en" else if ((Main.language == "SC")) "sc" else "tc"
            var str = RecyclerViewUtils.join("https://tunnel.example/", str2, "/toll-rate/")
            // A remote config entry replaces the built URL entirely. Every "#LANG#" in it becomes
            // the segment chosen above, so with language "SC" a configured ".../#LANG#/..."
            // becomes ".../sc/...".
            if (Main.remoteConfig.get("ROAD_TUNNEL_URL") != null) {
                str = (Main.remoteConfig.get("ROAD_TUNNEL_URL") as ConfigValue).value.replace("#LANG#", str2)
            }
            UiHelper.log("[chtv] url: $str")
            val newWebView = NewWebView(mainActivity)
            holder.secondary = newWebView
            val title = mainActivity.getString(R.string.tunnel_TLT_title)
            // This must come after primary is assigned above. For kind 9, getMainLayout reads
            // primary as the tunnel root binding and sizes it before the web view is set up
            // against it.
            val mainLayout = holder.getMainLayout()
            newWebView.setupWebView(title, str, false, holder.tertiary as String, fromView, false, currentView = mainLayout)
            (holder.primary as BottomFilterDialogBinding).rootView.addView((holder.secondary as NewWebView).contentLayout())
            mainActivity.setWebLayout((holder.secondary as NewWebView).webLayout.newWebView)
            (holder.primary as BottomFilterDialogBinding).rootView.addOnAttachStateChangeListener(DetachListener(5, holder))
        }
    }

    // The fragment library's state manager class, its fragment and the fragment's fields are package-private: by reflection.
    private fun stateFragment(stateManager: Any): Fragment =
        Class.forName("androidx.fragment.app.FragmentStateManager").getDeclaredMethod("getFragment").apply { isAccessible = true }.invoke(stateManager) as Fragment
    /**
     * Looks the field up on every call and opens it for access. A field name that does not exist
     * on Fragment throws NoSuchFieldException.
     */
    private fun fragmentField(name: String) = Fragment::class.java.getDeclaredField(name).apply { isAccessible = true }

    /**
     * Lists one element per key in the active map. A key whose value was cleared by
     * removeActiveFragment gives a null element, so the list can be longer than the number of live
     * fragments.
     */
    fun getFragmentList(): ArrayList<Fragment?> {
        val arrayList2 = ArrayList<Fragment?>()
        for (stateManager in (this.primary as HashMap<*, *>).values) {
            if (stateManager != null) {
                arrayList2.add(stateFragment(stateManager))
            } else {
                arrayList2.add(null)
            }
        }
        return arrayList2
    }

    /**
     * Throws IllegalStateException when the same instance is already in the added list. After
     * adding it, the fragment's own mAdded flag is set to true so the fragment agrees with the
     * list.
     */
    fun addFragment(fragment: Fragment) {
        if ((this.owner as ArrayList<*>).contains(fragment)) {
            throw IllegalStateException("Fragment already added: $fragment")
        }
        // The duplicate check above runs outside this lock, but the list change itself is
        // serialized with getAddedFragments.
        synchronized(this.owner as ArrayList<*>) {
            (this.owner as ArrayList<Fragment>).add(fragment)
        }
        fragmentField("mAdded").setBoolean(fragment, true)
    }

    /**
     * Removes a fragment from the active set by setting its who key to null rather than deleting
     * the key. A retained-instance fragment is first removed from the view model held in tertiary.
     */
    fun removeActiveFragment(stateManager: Any) {
        val fragment2 = stateFragment(stateManager)
        if (fragmentField("mRetainInstance").getBoolean(fragment2)) {
            Class.forName("androidx.fragment.app.FragmentManagerViewModel").getDeclaredMethod("removeRetainedFragment", Fragment::class.java)
                .apply { isAccessible = true }.invoke(tertiary, fragment2)
        }
        // put returns the previous value. When that was already null, the fragment was not active,
        // and the method returns without logging.
        if ((primary as HashMap<String, Any?>).put(fragmentField("mWho").get(fragment2) as String, null) == null) {
            return
        }
        // Logs only when FragmentManager logging is enabled at level 2 (VERBOSE).
        if (Log.isLoggable("FragmentManager", 2)) {
            Log.v("FragmentManager", "Removed fragment from active set $fragment2")
        }
    }

    /**
     * Adds the state manager under the fragment's who key unless a non-null manager is already
     * there. An existing entry is kept, while a key left null by removeActiveFragment is filled
     * again.
     */
    fun addActiveFragment(stateManager: Any) {
        val fragment2 = stateFragment(stateManager)
        if ((primary as HashMap<String, Any?>).get(fragmentField("mWho").get(fragment2) as String) != null) {
            return
        }
        (this.primary as HashMap<String, Any?>).put(fragmentField("mWho").get(fragment2) as String, stateManager)
        if (Log.isLoggable("FragmentManager", 2)) {
            Log.v("FragmentManager", "Added fragment to active set $fragment2")
        }
    }

    /**
     * Looks up only the top-level active map by who. It returns null for an unknown key or for one
     * cleared by removeActiveFragment, and findFragmentRecursive also searches child managers.
     */
    fun findFragment(s1: String): Fragment? {
        val stateManager = (this.primary as HashMap<*, *>)[s1]
        if (stateManager != null) {
            return stateFragment(stateManager)
        }
        return null
    }

    /**
     * Skips cleared slots. Class.cast throws ClassCastException for any value that is not a
     * FragmentStateManager.
     */
    fun getActiveFragments(): ArrayList<Any> {
        val arrayList2 = ArrayList<Any>()
        for (stateManager in (this.primary as HashMap<*, *>).values) {
            if (stateManager != null) {
                arrayList2.add(Class.forName("androidx.fragment.app.FragmentStateManager").cast(stateManager))
            }
        }
        return arrayList2
    }

    /**
     * When the list is empty it returns the shared immutable empty list. Otherwise it returns a
     * copy made under the list's lock, so callers can iterate while fragments are added.
     */
    fun getAddedFragments(): List<Fragment> {
        if ((this.owner as ArrayList<*>).isEmpty()) {
            return Collections.emptyList<Fragment>()
        }
        synchronized(this.owner as ArrayList<*>) { return ArrayList(this.owner as ArrayList<Fragment>) }
    }

    /**
     * Collects the names of every unset slot before failing, so one exception lists them all. With
     * owner and tertiary null, for example, the message is "Missing required properties: platform
     * jailbroken". The slots must hold an Int platform, String version, String build version and
     * Boolean jailbroken flag.
     */
    fun buildInfo(): OperatingSystemInfo {
        var s: String = ""
        if (this.owner == null) {
            s = s.plus(" platform")
        }
        if (this.primary == null) {
            s = s.plus(" version")
        }
        if (this.secondary == null) {
            s = Helpers.concat(s, " buildVersion")
        }
        if (this.tertiary == null) {
            s = Helpers.concat(s, " jailbroken")
        }
        if (s.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:".plus(s))
        }
        return OperatingSystemInfo.builder().setVersion(this.primary as String).setBuildVersion(this.secondary as String).setPlatform(this.owner as Int).setJailbroken(this.tertiary as Boolean).build()
    }

    /**
     * For each active fragment, it returns the fragment itself when its who matches, or else
     * whatever its child manager finds for that who. The first non-null result wins, in the active
     * map's iteration order, which a HashMap does not fix.
     */
    fun findFragmentRecursive(s1: String): Fragment? {
        for (stateManager in (this.primary as HashMap<*, *>).values) {
            if (stateManager != null) {
                var fragment2: Fragment? = stateFragment(stateManager)
                if (s1 != fragmentField("mWho").get(fragment2!!)) {
                    // (the child manager's findFragmentByWho asks its fragment store)
                    fragment2 = androidx.fragment.app.FragmentManager::class.java.getDeclaredMethod("findFragmentByWho", String::class.java)
                        .apply { isAccessible = true }.invoke(fragmentField("mChildFragmentManager").get(fragment2), s1) as Fragment?
                }
                if (fragment2 != null) {
                    return fragment2
                }
            }
        }
        return null
    }

    /**
     * A linear scan with one reflective field read per wrapper. A mode with no wrapper yet gets a
     * new one built with the stored context, and that wrapper is returned on every later call.
     */
    fun getActionModeWrapper(actionMode: CompatActionMode): ActionModeWrapper {
        val list = this.secondary as ArrayList<ActionModeWrapper?>
        val size = list.size
        for (i in 0 until size) {
            val wrapper = list[i]
            // Wrappers are matched by identity, so one CompatActionMode always maps to one
            // wrapper. The list only grows here, and null slots are passed over.
            // package-private to the library: by reflection
            if (wrapper != null && ActionModeWrapper::class.java.getDeclaredField("mWrappedObject").apply { isAccessible = true }.get(wrapper) === actionMode) {
                return wrapper
            }
        }
        val wrapper = ActionModeWrapper(this.primary as Context, actionMode)
        list.add(wrapper)
        return wrapper
    }

    /**
     * Converts each statement and checks the holder's scope before using the value. Values of type
     * zzap or zzan are then passed to the evaluator with n. The method returns the value from the
     * last statement, or zzao.zzf when no statements are given.
     */
    fun runRules(n: CyclingController, vararg y2sArr: zzlg): com.google.android.gms.internal.measurement.zzao {
        var value: com.google.android.gms.internal.measurement.zzao = com.google.android.gms.internal.measurement.zzao.zzf
        for (statement in y2sArr) {
            value = StatementConverter.zzb(statement)
            ScopeChecks.zzn(this.secondary as CyclingController)
            if (value is com.google.android.gms.internal.measurement.zzap || value is com.google.android.gms.internal.measurement.zzan) {
                value = (this.owner as Evaluator).zzb(n, value)
            }
        }
        return value
    }

    /**
     * Returns false when the record's callback reference no longer yields a callback. Otherwise it
     * drops the record's queued timeout messages before calling dismiss with i, so a pending
     * timeout cannot fire after this dismissal.
     */
    fun sendPendingCallback(record: TimeoutRecord, i: Int): Boolean {
        return (record.callback.get() as ManagerCallback?)?.let { callback ->
            (primary as Handler).removeCallbacksAndMessages(record)
            callback.dismiss(i)
            true
        } ?: false
    }

    /**
     * A depth-first post-order walk. arrayList collects the finished nodes and hashSet holds the
     * nodes on the current path. If A depends on B and B on C, visiting A appends C, B, A. A node
     * already finished returns at once, while reaching a node still on the path (A to B to A)
     * throws.
     */
    fun topologicalVisit(obj: Any?, arrayList: ArrayList<Any?>, hashSet: HashSet<Any?>) {
        if (arrayList.contains(obj)) {
            return
        }
        if (!hashSet.contains(obj)) {
            hashSet.add(obj)
            val list = (this.primary as SimpleMap<Any?, Any?>).get(obj) as ArrayList<Any?>?
            if (list != null) {
                val size = list.size
                for (i in 0 until size) {
                    this.topologicalVisit(list[i], arrayList, hashSet)
                }
            }
            // Leaving the path before appending means a node reached again along another branch is
            // treated as finished, not as a cycle.
            hashSet.remove(obj)
            arrayList.add(obj)
            return
        }
        throw RuntimeException("This graph contains cyclic dependencies")
    }

    /**
     * Binds parameter 1 to the id string, or to NULL when it is absent, and parameter 2 to the
     * generation. Only the first matching row is read, and no row gives null. A row whose
     * work_spec_id is NULL throws at the !! below.
     */
    fun queryWorkSpec(id: WorkId): ResultHolder? {
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?", 2)
        val str = id.workSpecId
        if (str == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, str)
        }
        statement.bindLong(2, id.generation.toLong())
        val db: Database = this.owner as WorkDatabase_Impl
        db.assertNotSuspendingTransaction()
        // Runs outside any suspending transaction, which the assertion above enforces. The finally
        // block closes the cursor and returns the statement to Room's pool on every path,
        // including a missing column.
        val query = query(db, statement, false)
        try {
            val workSpecIdIndex = getColumnIndexOrThrow(query, "work_spec_id")
            val generationIndex = getColumnIndexOrThrow(query, "generation")
            val systemIdIndex = getColumnIndexOrThrow(query, "system_id")
            val result: ResultHolder? = if (query.moveToFirst()) {
                val id2: String? = if (!query.isNull(workSpecIdIndex)) query.getString(workSpecIdIndex) else null
                ResultHolder(id2!!, query.getInt(generationIndex), query.getInt(systemIdIndex))
            } else {
                null
            }
            return result
        } finally {
            query.close()
            statement.release()
        }
    }

    /**
     * Runs the insert in one transaction. If insert throws, setTransactionSuccessful is skipped,
     * so endTransaction rolls the write back.
     */
    fun insertSystemIdInfo(info: ResultHolder) {
        val db: Database = this.owner as WorkDatabase_Impl
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            (this.primary as BaseModule).insert(info)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Returns the secondary slot, which the kind 15 constructor sets to an empty string.
     */
    fun getTag(): String? {
        return this.secondary as String?
    }

    /**
     * A duration of -2 is never scheduled. -1 becomes 1500, any other value of 0 or less becomes
     * 2750, and positive values are used unchanged as the delay. For example, 0 yields a 2750
     * delay, and 4000 yields 4000.
     */
    fun scheduleCallback(record: TimeoutRecord) {
        var i = record.duration
        if (i != -2) {
            if (i <= 0) {
                if (i == -1) {
                    i = 1500
                } else {
                    i = 2750
                }
            }
            val handler = this.primary as Handler
            // Clearing earlier messages tagged with this record keeps at most one pending timeout
            // per record, so rescheduling restarts the delay instead of adding a second one.
            handler.removeCallbacksAndMessages(record)
            handler.sendMessageDelayed(Message.obtain(handler, 0, record), i.toLong())
        }
    }

    /**
     * Pauses only the current record, under the owner monitor. A record that is already paused, or
     * a callback that is not the current one, is left alone.
     */
    fun cancelCallback(callback: ManagerCallback?) {
        synchronized(this.owner!!) {
            if (isCurrentCallback(callback)) {
                val record = this@ScreenHolder.secondary as TimeoutRecord
                if (!record.paused) {
                    record.paused = true
                    (this@ScreenHolder.primary as Handler).removeCallbacksAndMessages(record)
                }
            }
        }
    }

    /**
     * Compares by identity with the referent of the current record's callback. It returns false
     * when there is no current record, when callback is null, or when the reference has been
     * cleared.
     */
    fun isCurrentCallback(callback: ManagerCallback?): Boolean {
        val record = this.secondary as TimeoutRecord?
        return record != null && callback != null && record.callback.get() === callback
    }

    /**
     * Unpauses the current record and schedules it again. scheduleCallback derives the delay from
     * the record's duration, so the full timeout starts over.
     */
    fun resumeCallback(callback: ManagerCallback?) {
        synchronized(this.owner!!) {
            if (isCurrentCallback(callback)) {
                val record = this@ScreenHolder.secondary as TimeoutRecord
                if (record.paused) {
                    record.paused = false
                    scheduleCallback(record)
                }
            }
        }
    }

    /**
     * Promotes the queued record to current and empties the queue slot. When the promoted record's
     * callback is gone, current is cleared again and nothing is shown.
     */
    fun flushPendingCallback() {
        val next = this.tertiary as TimeoutRecord?
        if (next != null) {
            this.secondary = next
            this.tertiary = null
            val callback = next.callback.get() as ManagerCallback?
            if (callback != null) {
                callback.show()
            } else {
                this.secondary = null
            }
        }
    }

    /**
     * Kind 4 returns the root of its LayoutBinder and kind 9 the root of the tunnel binding. Every
     * other kind, including 15, is treated as the settings holder. The returned layout is first
     * given -1 by -1, the platform's MATCH_PARENT value.
     */
    fun getMainLayout(): LinearLayout {
        when (this.kind) {
            4 -> {
                app.text.SharedHelpers.setLinearLayoutSize(-1, -1, (this.primary as LayoutBinder).root)
                return (this.primary as LayoutBinder).root
            }
            9 -> {
                app.text.SharedHelpers.setLinearLayoutSize(-1, -1, (this.primary as BottomFilterDialogBinding).rootView)
                return (this.primary as BottomFilterDialogBinding).rootView
            }
            else -> {
                app.text.SharedHelpers.setLinearLayoutSize(-1, -1, (this.primary as SettingsLayoutHolder).extraLayout)
                return (this.primary as SettingsLayoutHolder).extraLayout
            }
        }
    }

    /**
     * Needs a kind 15 holder, with the settings views in primary and the activity in owner.
     * listDivider is cast to TextView, so that view must be a TextView.
     */
    fun bindNotificationSettings() {
        UiHelper.applyBackgroundColor((this.primary as SettingsLayoutHolder).extraLayout, 16, (this.owner as MainActivity))
        UiHelper.applyViewColor((this.primary as SettingsLayoutHolder).toggleLayout, 51, (this.owner as MainActivity), "")
        UiHelper.applyViewColor((this.primary as SettingsLayoutHolder).panelLayout, 51, (this.owner as MainActivity), "")
        UiHelper.applyViewColor((this.primary as SettingsLayoutHolder).noteText, 51, (this.owner as MainActivity), "")
        UiHelper.applyViewColor((this.primary as SettingsLayoutHolder).sectionLayout, 51, (this.owner as MainActivity), "")
        UiHelper.applyViewColor((this.primary as SettingsLayoutHolder).extraText, 51, (this.owner as MainActivity), "")
        UiHelper.applyViewColor((this.primary as SettingsLayoutHolder).footerLayout, 51, (this.owner as MainActivity), "")
        UiHelper.applyViewColor((this.primary as SettingsLayoutHolder).rowLayout, 51, (this.owner as MainActivity), "")
        UiHelper.applyViewColor((this.primary as SettingsLayoutHolder).blockLayout, 51, (this.owner as MainActivity), "")
        UiHelper.applyViewColor((this.primary as SettingsLayoutHolder).itemLayout, 51, (this.owner as MainActivity), "")
        UiHelper.applyViewColor((this.primary as SettingsLayoutHolder).bottomLayout, 51, (this.owner as MainActivity), "")
        UiHelper.applyViewColor((this.primary as SettingsLayoutHolder).listLayout, 51, (this.owner as MainActivity), "")
        UiHelper.applyViewColor((this.primary as SettingsLayoutHolder).groupLayout, 51, (this.owner as MainActivity), "")
        UiHelper.applyViewColor((this.primary as SettingsLayoutHolder).auxText, 51, (this.owner as MainActivity), "")
        UiHelper.applyViewColor((this.primary as SettingsLayoutHolder).listDivider as TextView, 16, (this.owner as MainActivity), "")
        UiHelper.applyViewColor((this.primary as SettingsLayoutHolder).headerLayout, 51, (this.owner as MainActivity), "")
        UiHelper.applyViewColor((this.primary as SettingsLayoutHolder).listValueText, 51, (this.owner as MainActivity), "")
        UiHelper.applyViewColor((this.primary as SettingsLayoutHolder).summaryText, 16, (this.owner as MainActivity), "")
        UiHelper.applyViewColor((this.primary as SettingsLayoutHolder).bodyLayout, 51, (this.owner as MainActivity), "")
        UiHelper.applyViewColor((this.primary as SettingsLayoutHolder).cardLayout, 51, (this.owner as MainActivity), "")
        UiHelper.applyViewColor((this.primary as SettingsLayoutHolder).badgeText, 51, (this.owner as MainActivity), "")
    }

    /**
     * Refreshes the header, then fills the silent period text. When both start and end times are
     * non-empty they are joined as "start - end"; otherwise the text is "---". It then applies the
     * large or small font style to each label.
     */
    fun bindNotificationLabels() {
        (this.tertiary as HeaderController).refreshLayout()
        if (Main.silentStartTime != "" && Main.silentEndTime != "") {
            Helpers.setJoinedText(Main.silentStartTime, " - ", Main.silentEndTime, (this.primary as SettingsLayoutHolder).tagText)
        } else {
            (this.primary as SettingsLayoutHolder).tagText.setText("---")
        }
        (this.primary as SettingsLayoutHolder).captionText.setText((this.owner as MainActivity).getString(R.string.setting_notification_railway_incident_new))
        UiHelper.applyTextStyle((this.primary as SettingsLayoutHolder).sideText, R.dimen.font_size_little_large, 6, (this.owner as MainActivity), null, null, 112)
        UiHelper.applyTextStyle((this.primary as SettingsLayoutHolder).accentText, R.dimen.font_size_little_large, 6, (this.owner as MainActivity), null, null, 112)
        UiHelper.applyTextStyle((this.primary as SettingsLayoutHolder).tagText, R.dimen.font_size_little_small, 5, (this.owner as MainActivity), null, null, 112)
        UiHelper.applyTextStyle((this.primary as SettingsLayoutHolder).noteText, R.dimen.font_size_little_small, 5, (this.owner as MainActivity), null, null, 112)
        UiHelper.applyTextStyle((this.primary as SettingsLayoutHolder).subtitleText, R.dimen.font_size_little_large, 6, (this.owner as MainActivity), null, null, 112)
        UiHelper.applyTextStyle((this.primary as SettingsLayoutHolder).valueText, R.dimen.font_size_little_small, 5, (this.owner as MainActivity), null, null, 112)
        UiHelper.applyTextStyle((this.primary as SettingsLayoutHolder).extraText, R.dimen.font_size_little_large, 5, (this.owner as MainActivity), null, null, 112)
        UiHelper.applyTextStyle((this.primary as SettingsLayoutHolder).footerText, R.dimen.font_size_little_large, 6, (this.owner as MainActivity), null, null, 112)
        UiHelper.applyTextStyle((this.primary as SettingsLayoutHolder).titleText, R.dimen.font_size_little_large, 6, (this.owner as MainActivity), null, null, 112)
        UiHelper.applyTextStyle((this.primary as SettingsLayoutHolder).captionText, R.dimen.font_size_little_large, 6, (this.owner as MainActivity), null, null, 112)
        UiHelper.applyTextStyle((this.primary as SettingsLayoutHolder).labelText, R.dimen.font_size_little_large, 6, (this.owner as MainActivity), null, null, 112)
        UiHelper.applyTextStyle((this.primary as SettingsLayoutHolder).footerDivider as TextView, R.dimen.font_size_little_large, 6, (this.owner as MainActivity), null, null, 112)
        UiHelper.applyTextStyle((this.primary as SettingsLayoutHolder).rowDivider as TextView, R.dimen.font_size_little_large, 6, (this.owner as MainActivity), null, null, 112)
        UiHelper.applyTextStyle((this.primary as SettingsLayoutHolder).hintText, R.dimen.font_size_little_large, 6, (this.owner as MainActivity), null, null, 112)
        UiHelper.applyTextStyle((this.primary as SettingsLayoutHolder).auxText, R.dimen.font_size_little_small, 5, (this.owner as MainActivity), null, null, 112)
        UiHelper.applyTextStyle((this.primary as SettingsLayoutHolder).listDivider as TextView, R.dimen.font_size_little_large, 5, (this.owner as MainActivity), null, null, 112)
        UiHelper.applyTextStyle((this.primary as SettingsLayoutHolder).listTitleText, R.dimen.font_size_little_large, 6, (this.owner as MainActivity), null, null, 112)
        UiHelper.applyTextStyle((this.primary as SettingsLayoutHolder).listValueText, R.dimen.font_size_little_small, 5, (this.owner as MainActivity), null, null, 112)
        UiHelper.applyTextStyle((this.primary as SettingsLayoutHolder).summaryText, R.dimen.font_size_little_large, 5, (this.owner as MainActivity), null, null, 112)
        UiHelper.applyTextStyle((this.primary as SettingsLayoutHolder).detailText, R.dimen.font_size_little_large, 6, (this.owner as MainActivity), null, null, 112)
        UiHelper.applyTextStyle((this.primary as SettingsLayoutHolder).statusText, R.dimen.font_size_little_large, 6, (this.owner as MainActivity), null, null, 112)
        UiHelper.applyTextStyle((this.primary as SettingsLayoutHolder).badgeText, R.dimen.font_size_little_small, 5, (this.owner as MainActivity), null, null, 112)
    }

    /**
     * Valid only after bindRoadTunnelView has stored the web view in secondary.
     */
    fun refreshWebView() {
        (this.secondary as NewWebView).reload()
    }

    /**
     * The Menu wrapper is cached per MenuBuilder in tertiary, so the callback sees the same Menu
     * object for a given MenuBuilder on every call. The action mode wrapper is reused through
     * getActionModeWrapper.
     */
    fun onCreateActionMode2(actionMode: CompatActionMode, menuModel: MenuModel): Boolean {
        val actionModeWrapper = getActionModeWrapper(actionMode)
        val arrayMap = tertiary as SimpleMap<MenuModel, Menu>
        var menu: Menu? = arrayMap.get(menuModel)
        if (menu == null) {
            menu = MenuWrapper(primary as Context, menuModel)
            arrayMap.put(menuModel, menu)
        }
        return ((owner as ActionMode.Callback)).onCreateActionMode(actionModeWrapper, menu)
    }

    /**
     * A new item wrapper is made for every click, unlike menus, which are cached. item must be a
     * SupportMenuItem, or the cast throws ClassCastException.
     */
    fun onActionItemClicked2(actionMode: CompatActionMode, item: MenuItem): Boolean {
        val actionModeWrapper = getActionModeWrapper(actionMode)
        val menuItem = MenuItemWrapper(primary as Context, item as CompatMenuItem)
        return ((owner as ActionMode.Callback).onActionItemClicked(
            actionModeWrapper, menuItem
        ))
    }
}
