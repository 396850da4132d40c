/*
 * Builds a dialog that shows a list of road tolls parsed from a JSON array, with a column header
 * above the list and a footer with a tappable toll-information link. createDialog inflates the
 * layout, binds the views into the lateinit fields and stores the type and content. It then calls
 * setupHeader, populateRecycler, setupFooter, applyFontSizes and applyStyles in that order, and
 * each branches on the stored type. For the cross-harbour tunnel type it also shows a loading
 * indicator and arms one 60-second delayed task on the main-thread handler.
 */
package app.ui3

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.clicks.DismissListener
import app.model2.ConfigValue
import app.model2.TextMessage
import kotlin.jvm.internal.Ref
import app.recycler.RecyclerViewUtils
import app.time.TimeFormatter
import app.ui2.ActionClickListener
import app.ui2.ResultListAdapter
import app.ui2.TaskRunnable
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.databinding.GeneralRecyclerDialogBinding
import org.json.JSONArray
import app.util2.Helpers
import app.util2.UiHelper

/**
 * Every lateinit view field is assigned only inside createDialog, so call createDialog before any
 * setup or style method or the first field access throws.
 */
class GeneralRecyclerDialog(val context: MainActivity) {

    lateinit var dialog: Dialog
    lateinit var generalRecyclerDialogTitle: TextView
    lateinit var generalRecyclerDialogClose: TextView
    lateinit var scrollView: ScrollView
    lateinit var generalRecyclerDialogHeader: LinearLayout
    lateinit var generalRecyclerDialogRecycler: RecyclerView
    lateinit var generalRecyclerDialogFooter: LinearLayout
    /**
     * The four size and margin fields use -1 as "unset": any value of zero or below makes
     * applyFontSizes and applyStyles fall back to built-in defaults.
     */
    var titleFontSize: Int = -1
    var titleMarginTop: Int = -1
    var closeFontSize: Int = -1
    var closeMarginTop: Int = -1
    /**
     * Compared against the companion constants; a value matching neither makes the header, list
     * and footer setup do nothing.
     */
    var type: String = ""
    var contentJson: String = ""
    /**
     * Overwritten only by a non-empty tunnel id, so a later createDialog call without one keeps
     * the previous id.
     */
    var tunnelId: String = ""

    /**
     * Main-dispatcher scope with its own Job, so cancelling that Job cancels every coroutine
     * started in it.
     */
    val scope = CoroutineScope(Job().plus(Dispatchers.Main))
    /**
     * Holds the single delayed task so repeated dialog creation can cancel and repost it instead
     * of queuing extra copies.
     */
    var timeoutRunnable: TaskRunnable? = null
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Read once at construction and used to turn dp padding into pixels, e.g. 5dp at density 1.5
     * gives 7.5, truncated to 7px.
     */
    val density: Float = context.resources.displayMetrics.density
    /**
     * Kept in a field after createDialog registers it on the root view's tree observer.
     */
    var layoutListener: GlobalLayoutListener? = null

    /**
     * Runs after setupFooter, so the footer colour set here replaces the one the toll footer set
     * from the current theme and mode.
     */
    fun applyStyles() {
        generalRecyclerDialogRecycler.setBackgroundColor(UiHelper.getThemeColor(context, 3))
        generalRecyclerDialogFooter.setBackgroundColor(UiHelper.getThemeColor(context, 3))

        // titleMarginTop is 49 after createDialog, so the title gets 49; the close margin stays -1
        // there and falls back to 50.
        if (titleMarginTop > 0)
            UiHelper.setMargins(generalRecyclerDialogTitle, titleMarginTop, 0, 0, context, null, 96)
        else
            UiHelper.setMargins(generalRecyclerDialogTitle, 32, 0, 0, context, null, 96)

        if (closeMarginTop > 0)
            UiHelper.setMargins(generalRecyclerDialogClose, closeMarginTop, 0, 0, context, null, 96)
        else
            UiHelper.setMargins(generalRecyclerDialogClose, 50, 0, 0, context, null, 96)
    }

    /**
     * Reads contentJson as an array of objects that each need "v", "d" and "t"; a missing key or
     * malformed JSON throws JSONException out of this method.
     */
    fun populateRecycler() {
        when (type) {
            TOLLS -> {
                val tollList = ArrayList<TextMessage>()
                // Below Android 12 every backslash is removed from the text before parsing; on
                // newer versions the text is parsed unchanged.
                val tollsArray = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    JSONArray(contentJson)
                else
                    JSONArray(contentJson.replace("\\", ""))
                for (i in 0 until tollsArray.length()) {
                    val obj = tollsArray.getJSONObject(i)
                    // Packs one row as "v||d||t"; for {"v":"A","d":"B","t":20} this gives
                    // "A||B||20", and a fractional t such as 20.5 is truncated to 20 by getInt.
                    val data = "${obj.getString("v")}||${obj.getString("d")}||${obj.getInt("t")}"
                    tollList.add(TextMessage(data))
                }
                // Both toll types share the adapter and differ in the click listener's first
                // argument (0 here, 1 for the tunnel list) and in how t is read.
                generalRecyclerDialogRecycler.adapter = ResultListAdapter(context, tollList, AdapterItemClickListener(this, 0), 0)
                RecyclerViewUtils.setupRecycler(generalRecyclerDialogRecycler, DividerItemDecoration.VERTICAL)
            }
            CROSS_HARBOUR_TUNNEL_TOLLS -> {
                val tollList = ArrayList<TextMessage>()
                val tollsArray = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    JSONArray(contentJson)
                else
                    JSONArray(contentJson.replace("\\", ""))
                for (i in 0 until tollsArray.length()) {
                    val obj = tollsArray.getJSONObject(i)
                    // getDouble keeps fractions, so the same {"t":20} entry becomes "A||B||20.0"
                    // in the tunnel list.
                    val data = "${obj.getString("v")}||${obj.getString("d")}||${obj.getDouble("t")}"
                    tollList.add(TextMessage(data))
                }
                generalRecyclerDialogRecycler.adapter = ResultListAdapter(context, tollList, AdapterItemClickListener(this, 1), 0)
                RecyclerViewUtils.setupRecycler(generalRecyclerDialogRecycler, DividerItemDecoration.VERTICAL)
            }
        }
    }

    /**
     * extraFooterData only affects the tunnel footer; createDialog passes an empty string, so the
     * tunnel footer shows the current time at creation.
     */
    fun setupFooter(extraFooterData: String) {
        when (type) {
            TOLLS -> {
                generalRecyclerDialogFooter.setBackgroundColor(UiHelper.getThemeColors(Main.currentTheme, Main.currentMode)[3])
                generalRecyclerDialogFooter.orientation = LinearLayout.HORIZONTAL
                // Padding is 10dp left and right and 5dp top and bottom, converted with the stored
                // density.
                generalRecyclerDialogFooter.setPadding((10 * density).toInt(), (5 * density).toInt(), (10 * density).toInt(), (5 * density).toInt())

                val noteTextView = TextView(context)
                val extraTextView = TextView(context)
                val wrapLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                noteTextView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                noteTextView.autoLinkMask = Linkify.WEB_URLS

                // Any language code other than EN, TC or SC leaves the link target empty.
                val url = when (Main.languageCode) {
                    "EN" -> UiHelper.getLocalizedValue(1, "TD_TOLL_LINK")
                    "TC" -> UiHelper.getLocalizedValue(2, "TD_TOLL_LINK")
                    "SC" -> UiHelper.getLocalizedValue(3, "TD_TOLL_LINK")
                    else -> ""
                }

                // English joins the two note strings with a space; the other languages join them
                // with nothing between.
                val note2 = if (Main.languageCode == "EN") {
                    "${context.getString(R.string.route_search_drive_toll_note1)} ${context.getString(R.string.route_search_drive_toll_note2)}"
                } else {
                    "${context.getString(R.string.route_search_drive_toll_note1)}${context.getString(R.string.route_search_drive_toll_note2)}"
                }

                val spannable = SpannableString(note2)
                val span = UrlClickSpan(Ref.ObjectRef<String>().also { it.element = url }, this)
                // The span covers the first occurrence of the second note string, which is the
                // appended part unless the first note already contains that text.
                val linkStart = note2.indexOf(context.getString(R.string.route_search_drive_toll_note2))
                val linkEnd = linkStart + context.getString(R.string.route_search_drive_toll_note2).length
                spannable.setSpan(span, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                UiHelper.setTextStyle(noteTextView, R.dimen.font_size_little_large, 6, context, null, null, 112)
                noteTextView.text = spannable
                noteTextView.movementMethod = LinkMovementMethod.getInstance()
                noteTextView.highlightColor = Color.TRANSPARENT
                noteTextView.isClickable = true

                // Clearing first keeps a repeated call from stacking duplicate footer views.
                generalRecyclerDialogFooter.removeAllViews()
                generalRecyclerDialogFooter.addView(noteTextView)
            }
            CROSS_HARBOUR_TUNNEL_TOLLS -> {
                generalRecyclerDialogFooter.orientation = LinearLayout.VERTICAL
                generalRecyclerDialogFooter.setPadding((10 * density).toInt(), (5 * density).toInt(), (10 * density).toInt(), (5 * density).toInt())

                val myEtaView = TextView(context)
                myEtaView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                myEtaView.autoLinkMask = Linkify.WEB_URLS

                // Requires routeCache to hold a ConfigValue under TD_TOLL_LINK; a missing entry
                // throws on the non-null assertion and another type throws on the cast.
                val url = when (Main.languageCode) {
                    "EN" -> (Main.routeCache["TD_TOLL_LINK"]!! as ConfigValue).en
                    "TC" -> (Main.routeCache["TD_TOLL_LINK"]!! as ConfigValue).tc
                    "SC" -> (Main.routeCache["TD_TOLL_LINK"]!! as ConfigValue).sc
                    else -> ""
                }

                val note2 = if (Main.languageCode == "EN") {
                    "${context.getString(R.string.route_search_drive_toll_note1)} ${context.getString(R.string.route_search_drive_toll_note2)}"
                } else {
                    "${context.getString(R.string.route_search_drive_toll_note1)}${context.getString(R.string.route_search_drive_toll_note2)}"
                }

                val spannable = SpannableString(note2)
                // Same link-range logic as the plain toll footer, but the URL is passed directly
                // to a different span class.
                val span = CrossHarbourTollLinkSpan(url, this)
                val linkStart = note2.indexOf(context.getString(R.string.route_search_drive_toll_note2))
                val linkEnd = linkStart + context.getString(R.string.route_search_drive_toll_note2).length
                spannable.setSpan(span, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                UiHelper.setTextStyle(myEtaView, R.dimen.font_size_little_large, 6, context, null, null, 112)
                myEtaView.text = spannable
                myEtaView.movementMethod = LinkMovementMethod.getInstance()
                myEtaView.highlightColor = Color.TRANSPARENT
                myEtaView.isClickable = true

                val updateTimeView = TextView(context)
                updateTimeView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                // Vertical orientation puts this timestamp line above the link note.
                val updateTime = if (extraFooterData != "") {
                    "${context.getString(R.string.cross_harbour_tunnel_eta)}: $extraFooterData"
                } else {
                    "${context.getString(R.string.cross_harbour_tunnel_eta)}: ${TimeFormatter.getCurrentTime(false)}"
                }
                updateTimeView.text = updateTime
                UiHelper.setTextStyle(updateTimeView, R.dimen.font_size_little_large, 6, context, null, null, 112)
                Helpers.logConcat("update time: ", extraFooterData, "|", updateTime)


                // Adds the update time first and the link second, which sets their top-to-bottom
                // order in the vertical footer.
                generalRecyclerDialogFooter.removeAllViews()
                generalRecyclerDialogFooter.addView(updateTimeView)
                generalRecyclerDialogFooter.addView(myEtaView)
            }
        }
    }

    /**
     * Both toll types get the same two bold column titles on a horizontal bar.
     */
    fun setupHeader() {
        when (type) {
            TOLLS,
            CROSS_HARBOUR_TUNNEL_TOLLS -> {
                generalRecyclerDialogHeader.setBackgroundColor(UiHelper.getThemeColor(context, 3))
                generalRecyclerDialogHeader.orientation = LinearLayout.HORIZONTAL
                generalRecyclerDialogHeader.setPadding((10 * density).toInt(), (5 * density).toInt(), (10 * density).toInt(), (5 * density).toInt())

                val normalTollTextView = TextView(context)
                val specialTollTextView = TextView(context)
                val normalTollTextViewLP = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                val specialTollTextViewLP = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)

                // The first view added gets the zero-width, weight-1 params, so it fills the
                // leftover width and pushes the second, wrap-content view to the right edge.
                specialTollTextViewLP.weight = 1F
                specialTollTextViewLP.gravity = Gravity.START
                normalTollTextView.layoutParams = specialTollTextViewLP
                normalTollTextView.text = context.getString(R.string.route_search_drive_toll_type)
                UiHelper.setTextStyle( normalTollTextView, R.dimen.font_size_little_large, 6, context, null, null, 112)
                normalTollTextView.setTypeface(null, Typeface.BOLD)

                normalTollTextViewLP.gravity = Gravity.END
                specialTollTextView.layoutParams = normalTollTextViewLP
                specialTollTextView.text = context.getString(R.string.route_search_drive_toll)
                UiHelper.setTextStyle(specialTollTextView, R.dimen.font_size_little_large, 6, context, null, null, 112)
                specialTollTextView.setTypeface(null, Typeface.BOLD)

                // Cleared before adding so recreating the dialog does not duplicate the column
                // titles.
                generalRecyclerDialogHeader.removeAllViews()
                generalRecyclerDialogHeader.addView(normalTollTextView)
                generalRecyclerDialogHeader.addView(specialTollTextView)
            }
        }
    }

    /**
     * A positive field overrides the size argument; otherwise 19 is used, as the close button
     * always gets after createDialog resets its size to -1.
     */
    fun applyFontSizes(){
        if (titleFontSize > 0)
            UiHelper.setTextStyle(generalRecyclerDialogTitle, R.dimen.font_size_large, titleFontSize, context, null, null, 112)
        else
            UiHelper.setTextStyle(generalRecyclerDialogTitle, R.dimen.font_size_large, 19, context, null, null, 112)

        if (closeFontSize > 0)
            UiHelper.setTextStyle(generalRecyclerDialogClose, R.dimen.font_size_large, closeFontSize, context, null, null, 112)
        else
            UiHelper.setTextStyle(generalRecyclerDialogClose, R.dimen.font_size_large, 19, context, null, null, 112)

    }

    /**
     * Builds a new Dialog each call and rebinds every view field to it, so state from an earlier
     * dialog is replaced apart from tunnelId and the stored timeout task.
     */
    fun createDialog(
        title: String,
        type: String,
        content: String,
        tunnelID: String = ""
    ): Dialog {
        // Created before the binding lookups because the views are found through the dialog once
        // its content is set.
        dialog = Dialog(context)

        val inflater = context.layoutInflater
        val root = GeneralRecyclerDialogBinding.inflate(inflater).generalRecyclerDialogView

        Helpers.setDialogBackground(dialog, android.R.color.transparent)
        dialog.setCanceledOnTouchOutside(true)

        dialog.setContentView(root)

        // These lookups work only after setContentView; a missing id in the layout fails on the
        // non-null assertion.
        generalRecyclerDialogTitle = dialog.findViewById<TextView>(R.id.general_recycler_dialog_title)!!
        generalRecyclerDialogClose = dialog.findViewById<TextView>(R.id.general_recycler_dialog_close)!!
        val closeSection = dialog.findViewById<LinearLayout>(R.id.general_recycler_dialog_close_section)!!
        scrollView = dialog.findViewById<ScrollView>(R.id.general_recycler_dialog_scroll)!!
        generalRecyclerDialogHeader = dialog.findViewById<LinearLayout>(R.id.general_recycler_dialog_header)!!
        generalRecyclerDialogRecycler = dialog.findViewById<RecyclerView>(R.id.general_recycler_dialog_recycler)!!
        generalRecyclerDialogFooter = dialog.findViewById<LinearLayout>(R.id.general_recycler_dialog_footer)!!

        dialog.setCancelable(true)

        generalRecyclerDialogTitle.text = title

        generalRecyclerDialogClose.setOnClickListener(ActionClickListener(12, this))

        dialog.setOnDismissListener(DismissListener(4, this))

        // Type and content must be stored before the setup calls below, which read them instead of
        // taking parameters.
        this.type = type
        titleFontSize = 18
        titleMarginTop = 49
        closeFontSize = -1
        closeMarginTop = -1
        contentJson = content
        if (tunnelID != "") {
            this.tunnelId = tunnelID
        }

        // Header, list and footer are filled before the font and style passes so those passes run
        // on fully built views.
        setupHeader()
        populateRecycler()

        setupFooter("")

        applyFontSizes()

        // Runs last, so its recycler and footer colours and title and close margins win over
        // anything set earlier.
        applyStyles()

        // Only the tunnel list shows the loading indicator and starts the 60-second timeout.
        if (type == CROSS_HARBOUR_TUNNEL_TOLLS) {
            Helpers.showLoadingDialog(context, R.string.general_loading, "context.getString(R.string.general_loading)", context.loadingView, true)
            // Cancelling any pending run first means each call restarts the 60-second wait rather
            // than leaving a second copy queued.
            timeoutRunnable?.let { mainHandler.removeCallbacks(it) }
            UiHelper.log("startCallbacks 1")
            // Reuse the existing delayed task if there is one, otherwise create it
            val existingRunnable = timeoutRunnable
            if (existingRunnable == null) {
                UiHelper.log("startCallbacks 2")
                val newRunnable = TaskRunnable(20, this)
                timeoutRunnable = newRunnable
                mainHandler.postDelayed(newRunnable, 60_000)
            } else {
                // The same task object is reposted, so there is never more than one instance of it
                // pending on the handler.
                mainHandler.postDelayed(existingRunnable, 60_000)
            }
        }

        val screenDensity = context.resources.displayMetrics.density
        layoutListener = GlobalLayoutListener(0, this, root)
        // Registered on the inflated root, so the listener is called on each layout pass of the
        // dialog's view tree.
        root.viewTreeObserver.addOnGlobalLayoutListener(layoutListener!!)

        return dialog
    }

    /**
     * These strings are the only type values the setup methods handle.
     */
    companion object {
        const val TOLLS = "TOLLS"
        const val CROSS_HARBOUR_TUNNEL_TOLLS = "CROSS_HARBOUR_TUNNEL_TOLLS"
    }


}
