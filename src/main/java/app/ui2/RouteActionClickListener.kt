package app.ui2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.GeneralDialog
import app.bookmark2.BookmarkAdapter
import app.bookmark2.ItemData
import app.model2.AccessInfo
import app.quicksearch.QuickSearchDialogs
import app.ui3.DialogButtonClickListener
import app.util2.UiHelper
import com.galbefen.R
import java.io.Serializable
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * One listener class serves three actions, chosen by the constructor. payload and extraRef hold
 * different types per action, and onClick casts them back. Each branch therefore relies on the
 * constructor that set its actionType, or it throws ClassCastException.
 */
class RouteActionClickListener : View.OnClickListener {
	val actionType: Int
	val position: Int
	val itemJson: JSONObject
	val owner: RecyclerView.Adapter<*>
	val payload: Serializable
	val extraRef: Any

	/*
	 * Action type 0: opens the dialog of a walking route item
	 * */
	constructor(
		adapter: RouteSearchWalkingAdapter,
		itemJson: JSONObject,
		type: String,
		remark: String,
		position: Int
	) {
		actionType = 0
		this.position = position
		this.itemJson = itemJson
		owner = adapter
		// For action 0, payload is the type string and extraRef the remark string.
		payload = type
		extraRef = remark
	}

	/*
	 * Action type 1: confirm button of the bookmark delete dialog.
	 *
	 * - `position`: The index of the bookmark item.
	 * - `dialog`: The `GeneralDialog` instance that is closed afterwards.
	 * - `redirectToHome`: A `Ref.ObjectRef<String>` whose value is passed on with the bookmarked location.
	 * - `adapter`: The `BookmarkAdapter` instance holding the items and the activity.
	 * */
	constructor(
		position: Int,
		dialog: GeneralDialog,
		redirectToHome: Ref.ObjectRef<String>,
		itemJson: JSONObject,
		adapter: BookmarkAdapter
	) {
		actionType = 1
		this.position = position
		this.itemJson = itemJson
		owner = adapter
		payload = redirectToHome
		extraRef = dialog
	}

	/*
	 * Action type 2: shows the delete confirmation dialog
	 *
	 * - `position`: The index of the bookmark item.
	 * - `deletionTitle`: A `Ref.ObjectRef<String>` holding the dialog title.
	 * - `redirectToHome`: A `Ref.ObjectRef<String>` handed on to the confirm action.
	 * - `adapter`: The `BookmarkAdapter` instance holding the items and the activity.
	 * */
	constructor(
		position: Int,
		deletionTitle: Ref.ObjectRef<String>,
		redirectToHome: Ref.ObjectRef<String>,
		itemJson: JSONObject,
		adapter: BookmarkAdapter
	) {
		actionType = 2
		this.position = position
		this.itemJson = itemJson
		owner = adapter
		payload = deletionTitle
		extraRef = redirectToHome
	}

	/*
	 * Handles click events for various actions within the RouteActionClickListener.
	 * This method determines the action based on the `actionType` and executes the corresponding logic.
	 *
	 * - `actionType == 0`: Displays the dialog of a walking route search item.
	 * - `actionType == 1`: Updates the bookmarked location and closes the dialog.
	 * - `actionType == 2` (default/else branch): Prepares and displays a deletion confirmation dialog.
	 * */
	override fun onClick(view: View) {
		when (actionType) {
			0 -> {
				with(owner as RouteSearchWalkingAdapter) {
					// position indexes the walking adapter's data, and that entry must be an
					// AccessInfo.
					QuickSearchDialogs(context, 7).createOpeningHoursDialog(
						itemJson,
						payload as String,
						extraRef as String,
						pt_mode,
						(data[position] as AccessInfo).rids as ArrayList<Any>,
						displayRemark
					).show()
				}
			}

			1 -> {
				with(owner as BookmarkAdapter) {
					// items[position] is read before the bookmark update, so a position outside
					// items throws and nothing is updated.
					UiHelper.logDebug("DELETE BOOKMARK LISTENER=" + (items[position] as ItemData).type)
					UiHelper.updateBookmarkHome(
						activity, "LOCATION", itemJson.getString("ID"), (payload as Ref.ObjectRef<String>).element
					)
					(extraRef as GeneralDialog).close()
				}
			}

			else -> {
				with(owner as BookmarkAdapter) {
					// A new dialog is built on every click. The confirm listener gets this row's
					// position and the same redirect ref, so the confirm step sees the ref's value
					// at the time confirm is pressed.
					val dialog = GeneralDialog(activity)
					val dialogListener = DialogButtonClickListener(dialog, 7)
					val confirmListener = RouteActionClickListener(
						position,
						dialog,
						extraRef as Ref.ObjectRef<String>,
						itemJson,
						this
					)
					dialog.showDialog(
						(payload as Ref.ObjectRef<String>).element,
						"",
						activity.getString(R.string.general_cancel),
						activity.getString(R.string.general_confirm),
						dialogListener,
						confirmListener,
						false
					)
				}
			}
		}
	}

}
