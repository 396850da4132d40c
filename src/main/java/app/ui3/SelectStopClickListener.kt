/*
 * Handles clicks that put a route stop into the home bookmarks, capped at maxCount entries of type
 * ROUTE_STOP. A mode 0 listener either bookmarks the owner's data directly or, when the data marks
 * a second route detail, builds a stop-picker dialog in the shared SlotHolder and attaches new
 * mode 1 and mode 2 listeners to its two buttons. Those listeners bookmark the first or the second
 * stop, then close the picker and, on success, the owner's dialog. The holder's b must be a
 * MainActivity before mode 0 runs, and modes 1 and 2 rely on mode 0 having stored the picker
 * Dialog in c.
 */
package app.ui3

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SlotHolder
import app.ui2.ActionClickListener
import app.util2.Helpers
import app.util2.UiHelper
import util.ViewFinder as ViewLookup
import com.galbefen.MainActivity
import com.galbefen.R

/**
 * Adds a route stop to the home bookmarks.
 *
 * Mode 0 handles the bookmark button itself and, for a route with a second stop, opens a dialog
 * to pick one of the two stops. Modes 1 and 2 handle that dialog's first and second stop buttons.
 */
class SelectStopClickListener : View.OnClickListener {
    /**
     * Set only by which constructor runs; any value other than 0 and 1 takes the second-stop path.
     */
    val mode: Int
    /**
     * A click is refused once the current ROUTE_STOP count is equal to or above this, so with
     * maxCount 10 and ten stored stops an eleventh is rejected.
     */
    val maxCount: Int
    val owner: LongPressDialog
    /**
     * Shared with the mode 1 and 2 listeners that mode 0 creates: mode 0 stores the picker Dialog
     * in c and its views in d to h, and the other modes dismiss c.
     */
    val selectStopDialog: SlotHolder

    /**
     * The three constructors take the same values and differ only in parameter order, which picks
     * the mode; Int first gives mode 1.
     */
    constructor(
        maxCount: Int,
        owner: LongPressDialog,
        selectStopDialog: SlotHolder,
    ) {
        mode = 1
        this.maxCount = maxCount
        this.owner = owner
        this.selectStopDialog = selectStopDialog
    }

    /**
     * Owner first, then Int, gives mode 2.
     */
    constructor(
        owner: LongPressDialog,
        maxCount: Int,
        selectStopDialog: SlotHolder,
    ) {
        mode = 2
        this.owner = owner
        this.maxCount = maxCount
        this.selectStopDialog = selectStopDialog
    }

    /**
     * Owner, holder, then Int gives mode 0, the listener for the bookmark button itself.
     */
    constructor(
        owner: LongPressDialog,
        selectStopDialog: SlotHolder,
        maxCount: Int,
    ) {
        mode = 0
        this.owner = owner
        this.selectStopDialog = selectStopDialog
        this.maxCount = maxCount
    }

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val context = owner.activity
                // Only the exact string Y opens the picker; any other value falls through to a
                // direct bookmark below.
                if (owner.data.getString("secondRouteDetail") == "Y") {
                    // This argument order yields a mode 1 listener and the next one, with owner
                    // first, yields mode 2; both share this holder so they can later dismiss the
                    // Dialog created below.
                    val selectStopContainer1View1Listener = SelectStopClickListener(
                        maxCount,
                        owner,
                        selectStopDialog,
                    )
                    val selectStopContainer1View2Listener = SelectStopClickListener(
                        owner,
                        maxCount,
                        selectStopDialog,
                    )
                    val selectStopViewHeaderTitle = context.getString(
                        R.string.bookmark_stop_seq_select
                    )
                    // The two picker buttons are labelled with STOP_INDEX and STOP_INDEX2 from the
                    // owner's data.
                    val selectStopViewContainer1btn1Text =
                        owner.data.getString("STOP_INDEX")
                    val selectStopViewContainer1btn2Text =
                        owner.data.getString("STOP_INDEX2")
                    val dialogActivity = selectStopDialog.b as MainActivity
                    // A fresh Dialog replaces whatever c held, so each click builds a new picker.
                    selectStopDialog.c = Dialog(
                        dialogActivity,
                    )
                    // Inflated without a parent, so the view is attached only by setContentView
                    // below.
                    val rootXml = dialogActivity.layoutInflater.inflate(
                        R.layout.select_stop_view,
                        null,
                        false,
                    )
                    // The first required child view that is missing from the layout, if any
                    val missingViewId = when {
                        ViewLookup.findChildViewById<ImageView>(rootXml, R.id.imageView5) == null ->
                            R.id.imageView5
                        ViewLookup.findChildViewById<LinearLayout>(
                            rootXml as LinearLayout,
                            R.id.selectStopViewBtnContainer
                        ) == null -> R.id.selectStopViewBtnContainer
                        ViewLookup.findChildViewById<LinearLayout>(rootXml, R.id.selectStopViewClose) == null ->
                            R.id.selectStopViewClose
                        ViewLookup.findChildViewById<LinearLayout>(rootXml, R.id.selectStopViewContainer) == null ->
                            R.id.selectStopViewContainer
                        ViewLookup.findChildViewById<TextView>(rootXml, R.id.selectStopViewContainer1btn1) == null ->
                            R.id.selectStopViewContainer1btn1
                        ViewLookup.findChildViewById<TextView>(rootXml, R.id.selectStopViewContainer1btn2) == null ->
                            R.id.selectStopViewContainer1btn2
                        ViewLookup.findChildViewById<TextView>(rootXml, R.id.selectStopViewHeader) == null ->
                            R.id.selectStopViewHeader
                        else -> View.NO_ID
                    }
                    // The dialog is wired up only when all seven children are found; otherwise the
                    // first missing ID is reported by its resource name in a NullPointerException.
                    if (missingViewId == View.NO_ID) {
                        Helpers.setDialogBackground(
                            selectStopDialog.c as Dialog,
                            android.R.color.transparent,
                        )
                        (selectStopDialog.c as Dialog).setContentView(
                            rootXml,
                        )
                        val selectStopView = (selectStopDialog.c as Dialog).findViewById<LinearLayout>(
                            R.id.selectStopView
                        )!!
                        // The views are kept in the holder, e for the close control, d for the
                        // header, f for the button container, g and h for the first and second
                        // buttons, and later steps reach them only through these fields.
                        selectStopDialog.e = (selectStopDialog.c as Dialog).findViewById<LinearLayout>(
                            R.id.selectStopViewClose
                        )!!
                        selectStopDialog.d = (selectStopDialog.c as Dialog).findViewById<TextView>(
                            R.id.selectStopViewHeader
                        )!!
                        selectStopDialog.f = (selectStopDialog.c as Dialog).findViewById<LinearLayout>(
                            R.id.selectStopViewBtnContainer
                        )!!
                        selectStopDialog.g = (selectStopDialog.c as Dialog).findViewById<TextView>(
                            R.id.selectStopViewContainer1btn1
                        )!!
                        selectStopDialog.h = (selectStopDialog.c as Dialog).findViewById<TextView>(
                            R.id.selectStopViewContainer1btn2
                        )!!
                        (selectStopDialog.c as Dialog).setCanceledOnTouchOutside(true)
                        UiHelper.applyTextStyleDefaults(
                            selectStopDialog.d as TextView,
                            R.dimen.font_size_large,
                            18,
                            selectStopDialog.b as MainActivity,
                        )
                        UiHelper.applyTextStyleDefaults(
                            selectStopDialog.g as TextView,
                            R.dimen.font_size_little_large,
                            18,
                            selectStopDialog.b as MainActivity,
                        )
                        UiHelper.applyTextStyleDefaults(
                            selectStopDialog.h as TextView,
                            R.dimen.font_size_little_large,
                            18,
                            selectStopDialog.b as MainActivity,
                        )
                        UiHelper.applyBackgroundStyleOrDefault(
                            selectStopDialog.f as LinearLayout,
                            3,
                            0,
                            0,
                            selectStopDialog.b as MainActivity,
                        )
                        UiHelper.applyBackgroundStyleOrDefault(
                            selectStopDialog.d as TextView,
                            26,
                            0,
                            0,
                            selectStopDialog.b as MainActivity,
                        )
                        UiHelper.applyBackgroundStyleOrDefault(
                            selectStopDialog.g as TextView,
                            0,
                            0,
                            0,
                            selectStopDialog.b as MainActivity,
                        )
                        UiHelper.applyBackgroundStyleOrDefault(
                            selectStopDialog.h as TextView,
                            0,
                            0,
                            0,
                            selectStopDialog.b as MainActivity,
                        )
                        (selectStopDialog.d as TextView).text = selectStopViewHeaderTitle
                        (selectStopDialog.g as TextView).text = selectStopViewContainer1btn1Text
                        (selectStopDialog.h as TextView).text = selectStopViewContainer1btn2Text
                        // The close control gets a spoken description and role for TalkBack, and
                        // its click goes to ActionClickListener with this holder.
                        val closeContentDescription = dialogActivity.getString(
                            R.string.talkback_close,
                        )
                        // The picker buttons get the mode 1 and 2 listeners just below, so the
                        // bookmark is added on a picker tap, not in this click.
                        val closeRole = dialogActivity.getString(
                            R.string.talkback_button,
                        )
                        (selectStopDialog.g as TextView).setOnClickListener(selectStopContainer1View1Listener)
                        (selectStopDialog.h as TextView).setOnClickListener(selectStopContainer1View2Listener)
                        Helpers.setContentDescription(
                            closeContentDescription,
                            closeRole,
                            selectStopDialog.e as LinearLayout,
                        )
                        (selectStopDialog.e as LinearLayout).setOnClickListener(
                            ActionClickListener(
                                23,
                                selectStopDialog,
                            )
                        )
                        (selectStopDialog.c as Dialog).show()
                        // Returning here skips the limit check and direct bookmark below; for a
                        // two-stop route those happen only in mode 1 or 2.
                        return
                    }
                    throw NullPointerException(
                        "Missing required view with ID: " + rootXml.resources.getResourceName(
                            missingViewId
                        )
                    )
                }
                // Single-stop route: at or above the limit an error dialog is shown and the
                // owner's dialog stays open.
                if (UiHelper.countHomeBookmarks("ROUTE_STOP") >= maxCount) {
                    val errMsg =
                        context.getString(
                            R.string.my_bookmark_route_stop_max
                        )
                    GeneralDialog(context).buildDialog(
                        -1,
                        errMsg,
                        -1,
                        context.getString(
                            R.string.general_confirm
                        )
                    ).show()
                } else {
                    // TOHOME is written into the owner's data object itself before it is handed to
                    // addBookmark, and the owner's dialog closes only on this path.
                    owner.data.put("TOHOME", "Y")
                    UiHelper.addBookmark(
                        context,
                        "ROUTE_STOP",
                        owner.data,
                    )
                    owner.dialog.dismiss()
                }
            }
            1 -> {
                // First stop: bookmark the data as it is
                if (UiHelper.countHomeBookmarks("ROUTE_STOP") >= maxCount) {
                    val errMsg =
                        owner.activity.getString(
                            R.string.my_bookmark_route_stop_max
                        )
                    val context = owner.activity
                    GeneralDialog(context).buildDialog(
                        -1,
                        errMsg,
                        -1,
                        context.getString(
                            R.string.general_confirm
                        )
                    ).show()
                } else {
                    // First stop; the picker is dismissed after this branch whether or not the
                    // limit was reached, while the owner's dialog closes only when the bookmark
                    // was added.
                    owner.data.put("TOHOME", "Y")
                    UiHelper.addBookmark(
                        owner.activity,
                        "ROUTE_STOP",
                        owner.data,
                    )
                    owner.dialog.dismiss()
                }
                (selectStopDialog.c as Dialog).dismiss()
            }
            else -> {
                // Second stop: replace the stop fields with their second-stop values before bookmarking
                val data = owner.data
                // data is the same object as owner.data, so these writes overwrite the first-stop
                // fields in place, and they run before the limit check, so the owner's data keeps
                // the second-stop values even when the bookmark is refused. Each key takes the
                // value stored under its name plus 2, with LAT and LON read as doubles and the
                // rest as strings.
                data.put("LAT", owner.data.getDouble("LAT2"))
                data.put("LON", owner.data.getDouble("LON2"))
                data.put("ROUTE_ID", owner.data.getString("ROUTE_ID2"))
                data.put("ROUTE_SEQ", owner.data.getString("ROUTE_SEQ2"))
                data.put("ROUTE_NAME", owner.data.getString("ROUTE_NAME2"))
                data.put("ROUTE_TYPE", owner.data.getString("ROUTE_TYPE2"))
                data.put("STOP_NAME", owner.data.getString("STOP_NAME2"))
                data.put("FROM_STOP_ID", owner.data.getString("FROM_STOP_ID2"))
                data.put("FROM_STOP_SEQ", owner.data.getString("FROM_STOP_SEQ2"))
                data.put("SPECIAL_TYPE", owner.data.getString("SPECIAL_TYPE2"))
                data.put("LOC_NAME", owner.data.getString("LOC_NAME2"))
                data.put("ETA", owner.data.getString("ETA2"))
                // The same at-or-above-maxCount rule as modes 0 and 1 decides between the error
                // dialog and the bookmark.
                val count = UiHelper.countHomeBookmarks("ROUTE_STOP")
                val context = owner.activity
                if (count >= maxCount) {
                    val errMsg =
                        context.getString(
                            R.string.my_bookmark_route_stop_max
                        )
                    GeneralDialog(context).buildDialog(
                        -1,
                        errMsg,
                        -1,
                        context.getString(
                            R.string.general_confirm
                        )
                    ).show()
                } else {
                    // On success both the picker and the owner's dialog close; on refusal only the
                    // picker does.
                    data.put("TOHOME", "Y")
                    UiHelper.addBookmark(
                        context,
                        "ROUTE_STOP",
                        data,
                    )
                    owner.dialog.dismiss()
                }
                (selectStopDialog.c as Dialog).dismiss()
            }
        }
    }
}
