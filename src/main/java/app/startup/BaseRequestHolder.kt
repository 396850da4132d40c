/*
 * Holds seven untyped slots whose meaning depends on an integer kind, and offers methods that each
 * read those slots in one particular layout. The companion factories inflate two layouts, check
 * that each required child view exists, and store the views as kind 2 or kind 3 holders. Other
 * constructors fill the slots from dialog inputs (kind 0), from a set plus two strings (kind 10),
 * or from a SlotHolder (kind 11), whose path query is split into a sorted map. buildUrl, toRequest
 * and toString read the kind-11 layout, the button and dismiss helpers cast slots to views and a
 * dialog, and get builds an EventUploader from providers held in the slots. Every method casts its
 * slots, so calling one on a holder filled in another layout throws ClassCastException.
 */
package app.startup

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SlotHolder
import app.map.holder.UiDispatcher
import logging.Logger2
import app.recycler.RecyclerViewUtils
import auth.SignInDefaults
import com.google.android.datatransport.runtime.backends.BackendRegistry as BackendLookup
import com.google.android.datatransport.runtime.time.UptimeClock
import com.google.android.datatransport.runtime.time.WallTimeClock
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.google.android.datatransport.runtime.dagger.internal.Factory as ValueFactory
import com.google.android.datatransport.runtime.dagger.internal.Provider as InstanceProvider
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader as EventUploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler as WorkPlanner
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore as EventStorage
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore as MetricsStorage
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard as SyncGuard
import app.ui3.ParkNRideDialog
import app.util2.UiHelper
import util.ViewFinder
import java.net.URI
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Collections
import java.util.TreeMap
import java.util.concurrent.Executor

/**
 * kind records which constructor filled the slots; the primary constructor sets only kind and
 * leaves every slot null, so a holder used through get() needs its slots assigned afterwards
 * through the public vars.
 */
class BaseRequestHolder(val kind: Int) : ValueFactory<Any?> {
    companion object {

        /**
         * Volatile so that a holder written here by one thread is seen by readers on other threads
         * without extra locking.
         */
        @Volatile
        @JvmField
        var instance: BaseRequestHolder? = null

        @JvmStatic
        fun inflateGeneralItem(inflater: LayoutInflater): BaseRequestHolder {
            // Inflated without a parent and unattached, so the caller decides where the row is
            // added; the root must be a LinearLayout or the cast below throws.
            val view = inflater.inflate(R.layout.general_item, null, false)
            val rootView = view as LinearLayout
            // id always holds the view id being looked up, so when a lookup returns null the error
            // message after the nested checks names exactly that first missing view.
            var id = R.id.general_item_bar
            val generalItemBar = ViewFinder.findChildViewById(view, id) as LinearLayout?
            if (generalItemBar != null) {
                id = R.id.general_item_content_view
                val generalItemContentView =
                    ViewFinder.findChildViewById(view, id) as LinearLayout?
                if (generalItemContentView != null) {
                    id = R.id.general_item_label1
                    val generalItemLabel1 = ViewFinder.findChildViewById(view, id) as TextView?
                    if (generalItemLabel1 != null) {
                        id = R.id.general_item_label2
                        val generalItemLabel2 = ViewFinder.findChildViewById(view, id) as TextView?
                        if (generalItemLabel2 != null) {
                            id = R.id.general_item_label_view
                            val generalItemLabelView =
                                ViewFinder.findChildViewById(view, id) as LinearLayout?
                            if (generalItemLabelView != null) {
                                id = R.id.general_item_left_img
                                val generalItemLeftImg = ViewFinder.findChildViewById(
                                    view,
                                    id
                                ) as ImageView?
                                if (generalItemLeftImg != null) {
                                    id = R.id.general_item_left_img_view
                                    val generalItemLeftImgView =
                                        ViewFinder.findChildViewById(view, id) as LinearLayout?
                                    if (generalItemLeftImgView != null) {
                                        id = R.id.general_item_right_img
                                        val generalItemRightImg = ViewFinder.findChildViewById(
                                            view,
                                            id
                                        ) as ImageView?
                                        if (generalItemRightImg != null) {
                                            id = R.id.general_item_right_img_view
                                            val generalItemRightImgView =
                                                ViewFinder.findChildViewById(view, id) as LinearLayout?
                                            if (generalItemRightImgView != null) {
                                                // Kind 2 layout: method is the root, baseUrl the
                                                // bar, path and queries the two labels, heads the
                                                // left image, contentType the left image container
                                                // and body the right image container. The content
                                                // view, label view and right image are required to
                                                // exist but are not stored.
                                                return BaseRequestHolder(
                                                    rootView,
                                                    generalItemBar,
                                                    generalItemLabel1,
                                                    generalItemLabel2,
                                                    generalItemLeftImg,
                                                    generalItemLeftImgView,
                                                    generalItemRightImgView,
                                                    2
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when some lookup returned null; for example, if general_item_label2 is
            // absent, id still equals that id and the message names it.
            val missingId = view.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: $missingId")
        }

        @JvmStatic
        fun inflateLiveTrafficConditions(inflater: LayoutInflater): BaseRequestHolder {
            // Same check-then-store pattern as the general item: each child must exist before the
            // next is looked up, and the first missing one ends the chain.
            val view = inflater.inflate(R.layout.live_traffic_conditions, null, false)
            var id = R.id.live_traffic_bottom_menu_view
            val liveTrafficBottomMenuView = ViewFinder.findChildViewById(view, id) as LinearLayout?
            if (liveTrafficBottomMenuView != null) {
                id = R.id.live_traffic_bottom_menu_view_new
                val liveTrafficBottomMenuViewNew =
                    ViewFinder.findChildViewById(view, id) as LinearLayout?
                if (liveTrafficBottomMenuViewNew != null) {
                    val rootView = view as LinearLayout
                    id = R.id.live_traffic_conditions_container_view
                    val liveTrafficConditionsContainerView =
                        ViewFinder.findChildViewById(view, id) as LinearLayout?
                    if (liveTrafficConditionsContainerView != null) {
                        id = R.id.live_traffic_conditions_header_view
                        val liveTrafficConditionsHeaderView =
                            ViewFinder.findChildViewById(view, id) as LinearLayout?
                        if (liveTrafficConditionsHeaderView != null) {
                            id = R.id.live_traffic_conditions_main_view
                            val liveTrafficConditionsMainView =
                                ViewFinder.findChildViewById(view, id) as LinearLayout?
                            if (liveTrafficConditionsMainView != null) {
                                id = R.id.live_traffic_conditions_tab_border_view
                                val liveTrafficConditionsTabBorderView =
                                    ViewFinder.findChildViewById(view, id) as LinearLayout?
                                if (liveTrafficConditionsTabBorderView != null) {
                                    id = R.id.live_traffic_conditions_tab_view
                                    val liveTrafficConditionsTabView =
                                        ViewFinder.findChildViewById(view, id) as LinearLayout?
                                    if (liveTrafficConditionsTabView != null) {
                                        // Kind 3 layout: method and baseUrl are the two bottom
                                        // menu views, path the root, queries the container, heads
                                        // the header, contentType the main view and body the tab
                                        // view. The tab border view must exist but is not kept.
                                        return BaseRequestHolder(
                                            liveTrafficBottomMenuView,
                                            liveTrafficBottomMenuViewNew,
                                            rootView,
                                            liveTrafficConditionsContainerView,
                                            liveTrafficConditionsHeaderView,
                                            liveTrafficConditionsMainView,
                                            liveTrafficConditionsTabView,
                                            3
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
            val missingId = view.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: $missingId")
        }
    }

    /**
     * Stores the seven values in slot order with the given kind; both companion factories use this
     * to build their view holders.
     */
    constructor(
        method: Any?,
        baseUrl: Any?,
        path: Any?,
        queries: Any?,
        heads: Any?,
        contentType: Any?,
        body: Any?,
        kind: Int
    ) : this(kind) {
        this.method = method
        this.baseUrl = baseUrl
        this.path = path
        this.queries = queries
        this.heads = heads
        this.contentType = contentType
        this.body = body
    }

    /**
     * Kind 0 layout: the config source goes into queries, the SlotHolder into heads and the
     * listener string into contentType, while body always receives a new KeywordSearchTask(0).
     */
    constructor(
        method: String?,
        dialog: ConfigSource?,
        baseUrl: String?,
        request: SlotHolder?,
        path: String?,
        listener: String?
    ) : this(0) {
        this.method = method
        this.queries = dialog
        this.baseUrl = baseUrl
        this.heads = request
        this.path = path
        this.contentType = listener
        this.body = KeywordSearchTask(0)
    }

    constructor(set: Set<*>?, method: String?, baseUrl: String?) : this(10) {
        val defaults = SignInDefaults.DEFAULT
        val items: Set<Any?>
        // A null set becomes the empty set, so path and queries are never null for kind 10.
        if (set == null) {
            items = Collections.emptySet()
        } else {
            // path keeps a read-only view of the caller's set, so later changes to that set show
            // through path, while queries below gets its own copy taken now.
            items = Collections.unmodifiableSet(set)
        }
        this.path = items
        val map = Collections.emptyMap<Any?, Any?>()
        this.heads = map
        this.method = method
        this.baseUrl = baseUrl
        this.contentType = defaults
        val hashSet = HashSet<Any?>(items)
        // map is the empty map assigned just above, so hasNext is false and construction carries
        // on to set queries.
        val iterator = map.values.iterator()
        if (iterator.hasNext()) {
            throw RecyclerViewUtils.toThrowable(iterator)
        }
        this.queries = Collections.unmodifiableSet(hashSet)
    }

    constructor(request: SlotHolder) : this(11) {
        // Kind 11 layout: each slot takes one SlotHolder field, and toRequest copies the same
        // pairs back, so converting a request to a holder and back keeps these fields.
        this.baseUrl = request.c as String?
        this.heads = request.h as KeywordSearchTask?
        this.body = request.e as ByteArray?
        this.method = request.g as String?
        this.contentType = request.f as String?
        val requestPath = request.d as String
        // request.d must be a non-null String, or the cast above throws before any query parsing
        // happens.
        this.path = requestPath
        this.queries = request.b as TreeMap<*, *>?
        if (requestPath.contains("?")) {
            // A caller-supplied map is kept and extended; parsed pairs are added to it, replacing
            // any entry with the same key.
            if (this.queries == null) {
                this.queries = TreeMap<Any?, Any?>()
            }
            var n: String?
            try {
                // The full address is rebuilt from baseUrl plus path, then decoded so that
                // percent-escapes do not reach URI.create; a failed decode is ignored and the raw
                // text is used.
                n = (this.baseUrl as String?) + (this.path as String?)
                try {
                    n = URLDecoder.decode(n, "UTF-8")
                } catch (th: Exception) {
                }
                val createUri = URI.create(n)
                n = createUri.query
                if (n == null) {
                    // With no query part the slots keep the values copied from the request,
                    // including a path that still contains the question mark.
                    return
                }
                // After a successful parse baseUrl keeps only scheme and host, and path loses its
                // query, which now lives only in queries.
                this.baseUrl = "${createUri.scheme}://${createUri.host}"
                this.path = createUri.path
                for (str in n.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                    // Only pieces with exactly two parts are stored: from "a=1&b&c=2=3&d=" only
                    // a=1 is kept, since "b" yields one part, "c=2=3" three, and "d=" one once the
                    // trailing empty part is dropped.
                    val split = str.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (split.size == 2) {
                        @Suppress("UNCHECKED_CAST")
                        (this.queries as TreeMap<String, String>).put(split[0], split[1])
                    }
                }
            } catch (unused: IllegalArgumentException) {
                // URI.create throws IllegalArgumentException for text it cannot parse; it is
                // logged and the holder keeps the copied fields, with queries possibly left as an
                // empty map.
                Logger2.log("BaseRequest", "parse query failed")
            }
        }
    }

    // The fields hold different values depending on [kind]; the names follow the request layout (kind 11).
    var method: Any? = null

    var baseUrl: Any? = null

    var path: Any? = null

    var queries: Any? = null

    var heads: Any? = null

    var contentType: Any? = null

    var body: Any? = null

    fun addButtonView(tv: TextView, withDivider: Boolean) {
        (this.body as LinearLayout).addView(tv)
        if (withDivider) {
            // A 1dp divider in light grey under the button; -1 is MATCH_PARENT, and with
            // screenDensity 3.0 the height is (1 * 3.0).toInt() = 3 px.
            val divider = LinearLayout(this.method as MainActivity)
            divider.setBackgroundColor(Color.parseColor("#F5F5F5"))
            val height = (1 * Main.screenDensity).toInt()
            divider.layoutParams = LinearLayout.LayoutParams(-1, height)
            (this.body as LinearLayout).addView(divider)
        }
    }

    fun createButton(btnText: String, btnListener: View.OnClickListener): TextView {
        val view = TextView(this.method as MainActivity)
        view.text = btnText
        // 17 is Gravity.CENTER, centring the label both ways.
        view.gravity = 17
        // Full width (-1, MATCH_PARENT) and wrapped height (-2, WRAP_CONTENT); the 10dp vertical
        // margins become 25 px each at density 2.5.
        val params = LinearLayout.LayoutParams(-1, -2)
        val margin = 10f
        val density = Main.screenDensity
        params.setMargins(0, (margin * density).toInt(), 0, (margin * density).toInt())
        view.layoutParams = params
        UiHelper.applyTextStyle(view, R.dimen.font_size_little_large, 2, this.method as MainActivity)
        view.setOnClickListener(btnListener)
        return view
    }

    fun dismiss() {
        (this.baseUrl as Dialog).dismiss()
    }

    /**
     * Builds the address from the kind-11 slots; baseUrl must be a non-null String for Uri.parse.
     */
    fun buildUrl(): String {
        val builder = Uri.parse(this.baseUrl as String).buildUpon()
        if (!TextUtils.isEmpty(this.path as String?)) {
            // An empty or null path leaves any path already present in baseUrl unchanged.
            builder.path(this.path as String?)
        }
        val s = this.queries as TreeMap<*, *>?
        if (s == null) {
            var f2 = builder.build().toString()
            try {
                // The result is decoded before return, so characters encoded by the builder come
                // back in plain form; if decoding throws, the encoded text is returned.
                f2 = URLDecoder.decode(f2, "UTF-8")
            } catch (exception: Exception) {
            }
            return f2
        }
        run {
            // queries is a TreeMap, so parameters appear in key order: {b=2, a=1} yields ?a=1&b=2
            // whatever order they were added in.
            val iterator3 = s.entries.iterator()
            while (iterator3.hasNext()) {
                val next = iterator3.next()
                builder.appendQueryParameter(next.key as String?, next.value as String?)
            }
        }
        var f2: String = builder.build().toString()
        try {
            f2 = URLDecoder.decode(f2, "UTF-8")
        } catch (exception2: Exception) {
        }

        return f2
    }

    /**
     * Copies the kind-11 slots back into the SlotHolder fields with the same pairing the
     * SlotHolder constructor reads from.
     */
    fun toRequest(): SlotHolder {
        val t2 = SlotHolder(this.path as String?)
        t2.c = this.baseUrl as String?
        t2.e = this.body as ByteArray?
        t2.f = this.contentType as String?
        t2.h = this.heads as KeywordSearchTask?
        t2.g = this.method as String?
        @Suppress("UNCHECKED_CAST")
        val set = this.queries as TreeMap<Any?, Any?>?

        if (set != null) {
            // Query entries are merged into whatever map the new SlotHolder already has, which is
            // first created here if absent; keys from this holder replace equal keys.
            if (t2.b as TreeMap<*, *>? == null) {
                t2.b = TreeMap<Any?, Any?>()
            }
            @Suppress("UNCHECKED_CAST")
            (t2.b as TreeMap<Any?, Any?>).putAll(set)
        }
        return t2
    }

    /**
     * Each slot must hold a provider, queries included. Every call
     * fetches fresh values and builds a new EventUploader.
     */
    override fun get(): Any? {
        // Slot order must match the EventUploader argument order: method yields the Context,
        // baseUrl the backend registry, path the event store, queries the work scheduler, heads
        // the executor, contentType the synchronization guard and body the metrics store.
        val context = (this.method as UiDispatcher).payload as Context
        val backends = (this.baseUrl as InstanceProvider<*>).get() as BackendLookup
        val eventStorage = (this.path as InstanceProvider<*>).get() as EventStorage
        val workPlanner = (this.queries as InstanceProvider<*>).get() as WorkPlanner
        val executor = (this.heads as InstanceProvider<*>).get() as Executor
        val syncGuard = (this.contentType as InstanceProvider<*>).get() as SyncGuard
        // Both clocks are built here on each call rather than taken from a slot, so no slot feeds
        // them.
        val binder = WallTimeClock()
        val bridge = UptimeClock()
        val metricsStorage = (this.body as InstanceProvider<*>).get() as MetricsStorage
        return EventUploader(
            context,
            backends,
            eventStorage,
            workPlanner,
            executor,
            syncGuard,
            binder,
            bridge,
            metricsStorage
        )
    }

    override fun toString(): String {
        // Only kind 11 has the string slots this summary reads; any other kind falls back to the
        // default identity string.
        if (kind != 11) {
            return super.toString()
        }
        // queries are left out of the summary, and body is shown as UTF-8 text, or null when there
        // is none.
        val m = this.method as String?
        val url = this.baseUrl as String?
        val p = this.path as String?
        val h = this.heads as KeywordSearchTask?
        val type = this.contentType as String?
        val bytes = this.body as ByteArray?

        return "BaseRequest{method='" + m + "', baseUrl='" + url + "', path='" + p + "', heads=" + h + ", contentType='" + type + "', body=" + bytes?.toString(
            StandardCharsets.UTF_8
        ) + "}"
    }

    /** The dialog of a kind-0 holder: baseUrl holds it, as dismiss() reads it. */
    val dialog: Dialog get() = baseUrl as Dialog
}
